/*
 * Drives the queue-number screen against TestServer and checks four things: the patient's position
 * comes from the server, auto refresh picks up a queue that has moved, reaching position 1 starts
 * a sound, a vibration and a dialog, and confirming the dialog or leaving the screen stops them.
 * setUp registers a 3000 ms media entry for the queue sound and keeps the shadow of whichever
 * MediaPlayer the screen creates in player. While player stays null, no sound has been started.
 * Every check on shown text waits through TestServer.await, because the screen's requests finish
 * asynchronously.
 */
package com.braviro.radida.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.QueuedNunberActivity;
import com.braviro.radida.radidahz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

	/**
	 * A one-element array, so that the setUp lambda can assign into it. It stays null until the
	 * screen creates a MediaPlayer.
	 */
	private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

	@Before
	public void setUp() {
		TestServer.get();
		Context app = RuntimeEnvironment.getApplication();
		// The shadow player needs an entry for this exact resource URI before it can be prepared.
		// MediaInfo gives it a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.queue),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The listener runs for every MediaPlayer that gets created, so player[0] always holds the
		// latest one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void autoRefreshShowsTheQueueMoveAndRingsWhenNext() {
		Intent in = new Intent().putExtra("queueCode", "A003").putExtra("studyGid", "s04");
		ActivityController<QueuedNunberActivity> c = Robolectric.buildActivity(QueuedNunberActivity.class, in).setup();
		Activity a = c.get();
		// With A003 in s04 the server reports position 2, which is not yet next, so nothing may
		// ring.
		TestServer.await(() -> "2".equals(text(a, R.id.queue_num)));
		assertEquals("北京协和医院", text(a, R.id.queue_hospital_name));
		assertEquals("张三  男  44岁", text(a, R.id.queue_patient_info));
		assertEquals("A003", text(a, R.id.queue_code));
		assertNull(player[0]);

		// The click starts auto refresh. callNext then advances the queue on the server, so the
		// next poll reports 1 and triggers the sound, the vibration and the dialog.
		a.findViewById(R.id.auto_refresh).performClick();
		TestServer.get().callNext("北京协和医院");
		TestServer.await(() -> "1".equals(text(a, R.id.queue_num)));
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(v).isVibrating());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的前面还有1人正在等待", shadowOf(d).getMessage().toString());

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, so the looper must be idled before the
		// stopped player and the cancelled vibration can be seen.
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
		assertTrue(shadowOf(v).isCancelled());

		// auto refresh can be started again
		((TextView) a.findViewById(R.id.queue_num)).setText("-");
		// Resetting the number to "-" above means the await can only pass after a new poll writes
		// "1". The two clicks in a row must still leave a refresh running.
		a.findViewById(R.id.auto_refresh).performClick();
		a.findViewById(R.id.auto_refresh).performClick();
		TestServer.await(() -> "1".equals(text(a, R.id.queue_num)));
		// Destroying the screen ends its polling before the next test runs.
		c.destroy();
	}

	@Test
	public void leavingEndsAutoRefreshAndTheVibration() throws Exception {
		TestServer.offline(() -> { }); // a freshly seeded queue: A002 is next
		Intent in = new Intent().putExtra("queueCode", "A002").putExtra("studyGid", "s03");
		ActivityController<QueuedNunberActivity> c = Robolectric.buildActivity(QueuedNunberActivity.class, in).setup();
		Activity a = c.get();
		// A002 is next in the freshly seeded queue, so the first load alone already shows 1 and
		// starts vibrating without any click.
		TestServer.await(() -> "1".equals(text(a, R.id.queue_num)));
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(v).isVibrating());
		((TextView) a.findViewById(R.id.queue_num)).setText("-");
		a.findViewById(R.id.auto_refresh).performClick();
		TestServer.await(() -> "1".equals(text(a, R.id.queue_num)));
		// Runs the normal lifecycle order on the way out. Once destroyed, the vibration must be
		// cancelled.
		c.pause().stop().destroy();
		assertTrue(shadowOf(v).isCancelled());
		((TextView) a.findViewById(R.id.queue_num)).setText("-");
		long end = System.currentTimeMillis() + 6000; // a poll would come after 5 s
		// The wait ends early only if something rewrites the number. Otherwise it runs 6 s, one
		// second past the poll interval, so a timer that survived destruction would have had time
		// to fire.
		TestServer.await(() -> !"-".equals(text(a, R.id.queue_num)) || System.currentTimeMillis() > end);
		assertEquals("-", text(a, R.id.queue_num));
	}

	@Test
	public void unknownNumberShowsTheServersWarning() {
		Intent in = new Intent().putExtra("queueCode", "Z999").putExtra("studyGid", "s04");
		Activity a = Robolectric.buildActivity(QueuedNunberActivity.class, in).setup().get();
		// The server knows no Z999 and sends back a warning that the screen shows word for word.
		// The error view then appears and the code is hidden.
		TestServer.await(() -> "未查询到排队信息".equals(text(a, R.id.queue_warn)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.queue_code).getVisibility());
	}
}
