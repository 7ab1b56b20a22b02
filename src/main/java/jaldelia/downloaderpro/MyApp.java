/*
 * Application subclass adding nothing to the HoloEverywhere base onCreate.
 */
package jaldelia.downloaderpro;

import org.holoeverywhere.app.Application;

public class MyApp extends Application{
	@Override
        public void onCreate() {
                super.onCreate();

        }
}
