/*
 * Exposes the app's permission names as string constants so code can use them without repeating
 * the literals.
 */
package com.braviro.radida.radidahz;

public final class Manifest {
	public static final class permission {
		 public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
		 public static final String JPUSH_MESSAGE="com.braviro.radida.radidahz.permission.JPUSH_MESSAGE";
	}
}
