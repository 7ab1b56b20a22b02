// Stand-in for HoloEverywhere's Application, whose library doesn't compile against current Android.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
