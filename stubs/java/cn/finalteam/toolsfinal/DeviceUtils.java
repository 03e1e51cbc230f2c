// Stand-in for toolsfinal DeviceUtils: screen size of the activity's display.
package cn.finalteam.toolsfinal;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceUtils {

	public static DisplayMetrics getScreenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
