/*
 * Drives the camera list screen that opens after logging in with the demo account against the
 * local test service. It covers row texts and thumbnails, the title-bar refresh and info buttons,
 * long-press delete and edit, and taps that open either a stream or a dialog depending on the
 * network. The helpers lay the activity out before reading the ListView, because rows exist only
 * after layout. Thumbnails load asynchronously, so tests that read pixels wait for the expected
 * colours first. Each test checks the screen and also API.loginSession, the session the activity
 * updates after each login.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renratec.galmeniaLite.R;

import java.net.URL;
import java.time.Duration;

import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.httprequest.API;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamEditActivityTest extends ServiceTestBase {

	/**
	 * Returns the camera ListView after a layout pass; without the layout, getChildAt would find
	 * no rows.
	 */
	private ListView list(Activity camList) {
		Host.layout(camList);
		return (ListView) camList.findViewById(R.id.listview);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Samples one pixel of a row's thumbnail bitmap. One pixel is enough because callers only ask
	 * which colour channel dominates. The cast assumes the ImageView already holds a
	 * BitmapDrawable.
	 */
	private int thumbPixel(Activity camList, int position) {
		View row = list(camList).getChildAt(position);
		BitmapDrawable thumb = (BitmapDrawable) ((ImageView) row.findViewById(R.id.thumb_imgview)).getDrawable();
		return thumb.getBitmap().getPixel(4, 4);
	}

	/** Waits until both rows show their captured image: the front door's green, the garage's blue. */
	private void waitForThumbs(final Activity camList) throws Exception {
		// The margins keep grey or mixed pixels from passing. For example, a pixel with red 20,
		// green 200 and blue 20 passes the green test, since 200 > 20 + 40.
		Host.runUntil(() -> Color.green(thumbPixel(camList, 0)) > Color.red(thumbPixel(camList, 0)) + 40
				&& Color.blue(thumbPixel(camList, 1)) > Color.red(thumbPixel(camList, 1)) + 60);
	}

	/** Long-presses a row, as the list does, and returns the dialog it offers. */
	private AlertDialog longPress(Activity camList, int position) {
		ListView list = list(camList);
		// Calls the list's long-click listener directly with id 0 rather than simulating a touch.
		// The dialog it shows is then taken as the latest alert dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowsShowCamerasAndTheirCapturedImageLocalFirst() throws Exception {
		final Activity camList = launchWithAccount("demo", "demo1234");

		// Row 1 is the second camera. Its inner and outer addresses differ, which is what later
		// decides which of them answers.
		View row = list(camList).getChildAt(1);
		assertEquals("Garage", text(row, R.id.name_tv));
		assertEquals("127.0.0.2", text(row, R.id.inner_ip_tv));
		assertEquals("127.0.0.1", text(row, R.id.outter_ip_tv));

		// C100 answers at its inner address; C200's inner address has no server, so its outer one.
		waitForThumbs(camList);
		// Checked only after the thumbnails arrive, once each camera has been reached through one
		// of its addresses.
		assertTrue(API.loginSession.camList.get(0).useLocal);
		assertFalse(API.loginSession.camList.get(1).useLocal);
	}

	@Test
	public void refreshLogsInAgainAndInfoShowsVersion() throws Exception {
		Activity camList = launchWithAccount("demo", "demo1234");
		// Changes C100's md setting directly on the service over HTTP, so the app's session can
		// only see the new value through a fresh login.
		new URL("http://127.0.0.1:18080/setting?cntid=C100&md=1").openStream().close();

		// The left title button refreshes. The wait passes only once the session holds md 1, so
		// the refresh must have fetched the camera list again.
		camList.findViewById(R.id.btnTitleLeft).performClick();
		Host.runUntil(() -> API.loginSession.camList.get(0).md == 1);

		// The right title button shows the info dialog whose message carries the version.
		camList.findViewById(R.id.btnTitleRight).performClick();
		assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void longPressDeleteRemovesCameraFromServiceAndList() throws Exception {
		final Activity camList = launchWithAccount("demo", "demo1234");
		// Waits for both images first, so the shift after the delete can be checked by colour as
		// well as by count.
		waitForThumbs(camList);

		// The positive button of the long-press dialog deletes the camera.
		longPress(camList, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The adapter count drops from two to one when the delete succeeds.
		Host.runUntil(() -> list(camList).getAdapter().getCount() == 1);
		// The garage moves up to the first row and shows its own (blue) image there.
		Host.runUntil(() -> Color.blue(thumbPixel(camList, 0)) > Color.red(thumbPixel(camList, 0)) + 60);

		// A refresh confirms that the service itself dropped the camera, not just the local list.
		// The session must then hold only the garage.
		camList.findViewById(R.id.btnTitleLeft).performClick();
		Host.runUntil(() -> API.loginSession.camList.size() == 1);
		assertEquals("Garage", API.loginSession.camList.get(0).place);
	}

	@Test
	public void failedRefreshAndDeleteShowTheirToasts() throws Exception {
		Activity camList = launchWithAccount("demo", "demo1234");
		// Stopping the service makes every later request fail. The refresh and the delete must
		// each report that with their own toast.
		service.stop();

		camList.findViewById(R.id.btnTitleLeft).performClick();
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.alert_refresh_fail)));

		longPress(camList, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.alert_delete_fail)));
	}

	@Test
	public void refreshWithoutNetworkTellsItAndClosesTheProgress() throws Exception {
		// Cast to the concrete class to reach its progDlg field.
		CamEditActivity camList = (CamEditActivity) launchWithAccount("demo", "demo1234");
		// Both radios on, neither connected.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// newInstance takes the detailed state, the type, a subtype of 0, "available" true and the
		// plain state. Both network types therefore exist but neither counts as connected.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}

		camList.findViewById(R.id.btnTitleLeft).performClick();
		// The progress dialog is already showing right after the click. It must be closed again
		// once the no-network toast appears.
		assertTrue(camList.progDlg.isShowing());
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.network_not_connect)));
		assertFalse(camList.progDlg.isShowing());
	}

	@Test
	public void editStoresTheTypedAddressForThatCamera() throws Exception {
		Activity camList = launchWithAccount("demo", "demo1234");

		// The neutral button of the long-press dialog opens the edit screen for that row's camera.
		longPress(camList, 1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Activity edit = Host.next(camList);
		assertTrue(edit instanceof CamInfoEditActivity);
		// The edit screen's texts, in order, are the camera's place and its two addresses.
		assertEquals("[Garage, 127.0.0.2, 127.0.0.1]", Host.texts(edit.findViewById(R.id.contentView)).toString());

		((EditText) edit.findViewById(R.id.address_etext)).setText("12 Main Street");
		// Saving the typed address reports success with the same string resource the motion log
		// uses for saves.
		edit.findViewById(R.id.btnTitleRight).performClick();
		assertEquals(app.getString(R.string.motion_log_save_complete), ShadowToast.getTextOfLatestToast());

		// Opening the edit screen again for the same row must show the stored address, so the
		// value is kept for that camera.
		longPress(camList, 1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Activity reopened = Host.next(camList);
		assertEquals("12 Main Street", ((EditText) reopened.findViewById(R.id.address_etext)).getText().toString());
	}

	@Test
	public void tapOpensStreamOnWifiAndLiteDialogOnMobile() throws Exception {
		Activity camList = launchWithAccount("demo", "demo1234");

		// Before useWifi, tapping a row shows the lite_msg_wifi dialog instead of opening a
		// stream.
		list(camList).performItemClick(list(camList).getChildAt(1), 1, 0);
		assertEquals(app.getString(R.string.lite_msg_wifi),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		useWifi();
		// On Wi-Fi the same tap starts LiveStreamActivity, with the row position passed as the
		// index extra.
		list(camList).performItemClick(list(camList).getChildAt(1), 1, 0);
		Intent stream = shadowOf(camList).getNextStartedActivity();
		assertEquals(LiveStreamActivity.class.getName(), stream.getComponent().getClassName());
		assertEquals(1, stream.getIntExtra("index", -1));
	}

	@Test
	public void longPressByTouchOffersTheDialogAndOpensNoStream() throws Exception {
		// Wi-Fi is set first so that a plain tap would open a stream. The null check at the end
		// then proves the long press did not also count as a tap.
		useWifi();
		Activity camList = launchWithAccount("demo", "demo1234");
		waitForThumbs(camList);
		ListView list = list(camList);
		View row = list.getChildAt(0);
		// x is the row's horizontal middle. y is the row's vertical middle in list coordinates,
		// that is top plus half the height.
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;

		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper past the tap timeout plus the long-press timeout, with 100 ms
		// to spare, while the finger is still down. With a 100 ms tap timeout and a 500 ms
		// long-press timeout this idles 700 ms, so the long press fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event comes at event time 1000, after the long press. The idle() that follows
		// runs whatever the up event posted.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// The long-press dialog's message is the camera's place followed by the setting_delete_cam
		// text.
		assertEquals("Front door" + app.getString(R.string.setting_delete_cam),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(camList).getNextStartedActivity());
	}
}
