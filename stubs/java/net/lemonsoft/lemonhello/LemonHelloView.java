// Stand-in for LemonHello's LemonHelloView: the dialog on screen.
package net.lemonsoft.lemonhello;

import android.app.Dialog;

public class LemonHelloView {

	Dialog dialog;

	public void hide() {
		dialog.dismiss();
	}
}
