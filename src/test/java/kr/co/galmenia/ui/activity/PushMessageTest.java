/*
 * Feeds push broadcasts to the app and checks their effects. A registration broadcast stores the
 * registration id in preferences. A message broadcast posts a notification, takes a wake lock and
 * starts DialogActivity. That dialog's OK button opens Intro, clears the notification and releases
 * the wake lock.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMReceiver;
import com.renratec.galmeniaLite.R;

import java.util.Collections;

import kr.co.galmenia.Intro;
import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import host.Host;

public class PushMessageTest extends ServiceTestBase {

	@Test
	public void registrationStoresTheRegistrationId() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// The always-true condition gives the broadcast one pass of Host.runUntil to be delivered
		// before the preferences are read.
		Host.runUntil(() -> true);

		assertEquals("reg-42", SharedPreferenceUtil.getC2DM(app));
	}

	@Test
	public void messageNotifiesOpensDialogAndIntroClearsIt() throws Exception {
		// Places another app's activity at the top of the only running task. That is the case this
		// test covers for an incoming message.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Motion at the front door"));
		// Waits until the receiver has started an activity, which is the dialog screen.
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		Notification notification = shadowOf(notifications).getNotification(C2DMReceiver.NOTI_VALUE);
		assertEquals("Motion at the front door", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		// Builds the dialog screen from the very intent the receiver started, so it gets the
		// message extras.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
		// Robolectric's showDialog calls onCreateDialog(int) only; the phone calls this one.
		AlertDialog alert = (AlertDialog) dialog.onCreateDialog(256, dialogIntent.getExtras());
		alert.show();
		assertEquals(app.getString(R.string.app_name), shadowOf(alert).getTitle());
		assertEquals("Motion at the front door", shadowOf(alert).getMessage());

		// Confirming the dialog starts Intro, removes every notification and releases the wake
		// lock that the message took.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> true);
		assertTrue(Host.next(dialog) instanceof Intro);
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
