// Stand-in for HoloEverywhere's Application: its library doesn't compile on current Android.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
