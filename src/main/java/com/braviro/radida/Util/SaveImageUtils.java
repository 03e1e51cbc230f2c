/*
 * Saves a bitmap as a full-quality JPEG in a radida folder under the public pictures directory,
 * then asks the media scanner to index the new file.
 */
package com.braviro.radida.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class SaveImageUtils {

	// Writes the bitmap as a JPEG into the pictures folder and lets the gallery know; nothing while it is not loaded.
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "radida");
		// The file name is the current time in milliseconds plus the .jpg suffix.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// The broadcast is sent only after the stream is closed, so the scanner sees the
			// finished file; any failure on the way is printed and the method returns quietly.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
