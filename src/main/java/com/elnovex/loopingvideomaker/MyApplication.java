/*
 * Keeps the running application object and its app-specific external files folder in static
 * fields, both set in onCreate, for code without a Context.
 */
package com.elnovex.loopingvideomaker;

import android.app.Application;

import java.io.File;

public class MyApplication extends Application {

	private static MyApplication mInstance;
	public static File tempFolder;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		tempFolder = getExternalFilesDir(null);
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}


	public static File getTempPath() {
		return tempFolder;
	}

}
