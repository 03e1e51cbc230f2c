// Stand-in for the JPush client API (push service): keeps the alias and answers success on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static String sAlias;

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		sAlias = alias;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, Collections.<String>emptySet());
			}
		});
	}
}
