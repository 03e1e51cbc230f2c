// Stand-in for GalleryFinal: the picker returns the newest images of the pictures folder, the camera writes a placeholder photo.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

	private static CoreConfig sCoreConfig;

	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}

	public static void init(CoreConfig coreConfig) {
		sCoreConfig = coreConfig;
	}

	public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
		if (config == null && sCoreConfig != null) {
			config = sCoreConfig.functionConfig;
		}
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		List<PhotoInfo> result = new ArrayList<PhotoInfo>();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (result.size() >= config.mutiSelectMaxSize) {
					break;
				}
				if (f.isFile() && name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")
						&& !config.selected.contains(f.getAbsolutePath())) {
					result.add(new PhotoInfo(f.getAbsolutePath()));
				}
			}
		}
		deliver(requestCode, result, "相册中没有可选择的图片", callback);
	}

	public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
		List<PhotoInfo> result = new ArrayList<PhotoInfo>();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GalleryFinal");
		File photo = new File(dir, "IMG" + System.currentTimeMillis() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF5B8DB8);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(photo);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			result.add(new PhotoInfo(photo.getAbsolutePath()));
		} catch (Exception e) {
			photo.delete();
		}
		bitmap.recycle();
		deliver(requestCode, result, "拍照失败", callback);
	}

	private static void deliver(final int requestCode, final List<PhotoInfo> result, final String errorMsg,
			final OnHanlderResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result.isEmpty()) {
					callback.onHanlderFailure(requestCode, errorMsg);
				} else {
					callback.onHanlderSuccess(requestCode, result);
				}
			}
		});
	}
}
