// Stand-in for LemonHello's LemonHelloInfo: title, message and actions of a dialog, shown as an AlertDialog.
package net.lemonsoft.lemonhello;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class LemonHelloInfo {

	private final String title;
	private final String content;
	private final List<LemonHelloAction> actions = new ArrayList<LemonHelloAction>();

	LemonHelloInfo(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public LemonHelloInfo addAction(LemonHelloAction action) {
		actions.add(action);
		return this;
	}

	public void show(Context context) {
		final LemonHelloView helloView = new LemonHelloView();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false);
		// Only the first three actions get buttons (positive, negative, neutral), because
		// AlertDialog has just those three slots; LemonHello lays out every action.
		for (int i = 0; i < actions.size() && i < 3; i++) {
			final LemonHelloAction action = actions.get(i);
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					action.delegate.onClick(helloView, LemonHelloInfo.this, action);
				}
			};
			if (i == 0) {
				builder.setPositiveButton(action.title, click);
			} else if (i == 1) {
				builder.setNegativeButton(action.title, click);
			} else {
				builder.setNeutralButton(action.title, click);
			}
		}
		helloView.dialog = builder.show();
	}
}
