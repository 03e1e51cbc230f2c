/*
 * Stores the Context passed to its constructor; it offers no methods of its own.
 */
package com.braviro.radida.common;

import android.content.Context;

/**
 * Held by ExpertHomeActivity from a field initializer (before the Activity is attached), so it only keeps the Context.
 */
public class MyDialog {
	private Context context;

	public MyDialog(Context context) {
		this.context = context;
	}
}
