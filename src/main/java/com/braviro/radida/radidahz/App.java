/*
 * Initialises SharePCache with the application before any activity reads or writes it.
 */
package com.braviro.radida.radidahz;

import android.app.Application;

import com.braviro.radida.cache.SharePCache;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharePCache.init(this);
	}
}
