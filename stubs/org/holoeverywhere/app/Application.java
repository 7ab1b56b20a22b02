// Stand-in for HoloEverywhere's Application: the served library does not compile against
// current Android, and MyApp only extends it.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
