/*
 * Registered with a content resolver on an SMS URI. Because the handler is passed to super,
 * onChange runs on the handler's thread. Each notification queries the inbox newest first, takes
 * the first 4 to 6 digit run from that one message and posts it to the handler.
 */
package com.braviro.radida.common;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store; on a change reads the newest inbox message and sends its 4-6 digit
 * code to the handler as Message what=1, obj=code.
 */
public class SmsObserver extends ContentObserver {
	public static final int MSG_RECEIVED_CODE = 1;
	private Activity mActivity;
	private Handler mHandler;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// The lookarounds reject runs that touch other digits. In "code 123456, valid 10
				// min" the match is 123456, while a 7-digit run gives no match at all. A null body
				// is matched as "".
				Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body == null ? "" : body);
				if (m.find()) {
					// Only the first match in the newest message is sent; when that message has
					// none, older messages are not tried.
					mHandler.obtainMessage(MSG_RECEIVED_CODE, m.group()).sendToTarget();
				}
			}
		} catch (SecurityException e) {
			// READ_SMS not granted: the user types the code.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
