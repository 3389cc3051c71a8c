/*
 * Stores the application context statically in onCreate; getAppContext returns null until then.
 */
package com.eldarex;

import android.app.Application;
import android.content.Context;

public class App extends Application {
	private static Context appContext;
	
	public static Context getAppContext() {
        return appContext;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}
}
