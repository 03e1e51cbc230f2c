// Stand-in for FiftyShadesOf: a loading shimmer; start greys the views and pulses them, stop restores them.
package com.github.florent37.fiftyshadesof;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class FiftyShadesOf {

	private final Context context;
	private final Map<View, Drawable> views = new LinkedHashMap<View, Drawable>();

	private FiftyShadesOf(Context context) {
		this.context = context;
	}

	public static FiftyShadesOf with(Context context) {
		return new FiftyShadesOf(context);
	}

	public FiftyShadesOf on(int... viewIds) {
		if (context instanceof Activity) {
			for (int id : viewIds) {
				View view = ((Activity) context).findViewById(id);
				if (view != null && !views.containsKey(view)) {
					views.put(view, view.getBackground());
				}
			}
		}
		return this;
	}

	public FiftyShadesOf start() {
		for (View view : views.keySet()) {
			view.setBackgroundColor(0xFFDDDDDD);
			AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
			pulse.setDuration(800);
			pulse.setRepeatMode(Animation.REVERSE);
			pulse.setRepeatCount(Animation.INFINITE);
			view.startAnimation(pulse);
		}
		return this;
	}

	public FiftyShadesOf stop() {
		for (Map.Entry<View, Drawable> e : views.entrySet()) {
			e.getKey().clearAnimation();
			e.getKey().setBackground(e.getValue());
		}
		return this;
	}
}
