/*
 * Tests a camera's live view and the menu dialog shown over it. openStream stores the activity and
 * that menu in fields the other helpers read, so it must run before player(), click() or any menu
 * check. Tests cover RTSP playback, image capture, setting toggles kept in step with the service,
 * and the siren. Others cover player errors, reconnecting and restarting the screen, opening the
 * motion log, and calling or texting the contacts stored in EmergencyDB.
 */
package kr.co.galmenia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renratec.galmeniaLite.R;
import com.renratec.namoolplayer.widget.VideoView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;

import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.ui.activity.LiveStreamActivity;
import kr.co.galmenia.ui.activity.MotionLogActivity;
import kr.co.galmenia.util.EmergencyDB;
import kr.co.galmenia.xmlParser.ParserItemLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveStreamTest extends ServiceTestBase {
	private Activity live;
	private LiveStreamMenuLayout menu;

	/**
	 * The menu is taken as the latest dialog, so this must run right after the live screen opens
	 * and before any other dialog appears.
	 */
	private void openStream(int position) throws Exception {
		live = openLive(position);
		menu = (LiveStreamMenuLayout) ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads VideoView's private mPlayer field by reflection; it is null once the view has released
	 * its player. A reflection failure becomes an AssertionError, so the test fails instead of
	 * skipping.
	 */
	private MediaPlayer player() {
		try {
			Field field = VideoView.class.getDeclaredField("mPlayer");
			field.setAccessible(true);
			return (MediaPlayer) field.get(live.findViewById(R.id.video_view));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Logs in directly over HTTP with the MD5 of the password. This reads the settings the service
	 * holds, independent of the app's session.
	 */
	private ParserItemLogin loginNow() throws Exception {
		InputStream in = new URL("http://127.0.0.1:18080/login?id=demo&pwd=" + API.getMd5("demo1234")).openStream();
		ParserItemLogin login = new ParserItemLogin(in.readAllBytes());
		in.close();
		return login;
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
	}

	/**
	 * Stores one emergency contact under the demo account, opening and closing the database around
	 * the single insert.
	 */
	private void addContact(String name, String phone, String type) {
		EmergencyDB db = new EmergencyDB(app).open();
		db.insertDB("demo", name, phone, type);
		db.close();
	}

	@Test
	public void openPlaysTheCameraStreamAndTouchBringsTheOverlayBack() throws Exception {
		openStream(1);

		Host.runUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
		// The stream URL uses the service's host and port with the C200 camera path. Once playing,
		// the buffering indicator is hidden and the status shows the camera's place.
		assertEquals(DataSource.toDataSource("rtsp://127.0.0.1:18080/cam/C200/live"), shadowOf(player()).getDataSource());
		assertEquals(View.GONE, live.findViewById(R.id.buffering_indicator).getVisibility());
		assertEquals("Garage", menu.mStatusText.getText().toString());

		menu.dismiss();
		// After the menu is dismissed, a touch-up on the screen must show it again.
		live.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(menu.isShowing());
	}

	@Test
	public void captureSoundsAndSavesTheImageOrTellsItFailed() throws Exception {
		openStream(0);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		click(R.id.menu_capture);
		Host.runUntil(() -> ShadowToast.showedToast("Save capture image complete."));
		assertTrue(shadowOf(menu.mSoundPool).wasResourcePlayed(R.raw.camera));
		// Exactly one file is expected, which assumes the Pictures directory is empty when the
		// test starts.
		assertEquals(1, pictures.listFiles().length);

		// A second server answers every path with status 200 and the 4-byte body "text". Pointing
		// camera 0's cport at it makes the next capture fetch something that is not an image.
		HttpServer notImage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
		notImage.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("text".getBytes());
			exchange.close();
		});
		notImage.start();
		try {
			API.loginSession.camList.get(0).cport = "18081";
			click(R.id.menu_capture);
			Host.runUntil(() -> ShadowToast.showedToast("Save capture image fail."));
		} finally {
			// Stopped in finally so the port is freed even when the wait fails.
			notImage.stop(0);
		}
	}

	@Test
	public void settingBoxesFollowWhatTheServiceAccepts() throws Exception {
		openStream(0);
		// The boxes start from the camera's settings in the session: motion checked, movie
		// unchecked.
		assertTrue(menu.mMotionBtn.isChecked());
		assertFalse(menu.mMovieBtn.isChecked());

		click(R.id.menu_right_motion);
		click(R.id.menu_right_movie);
		click(R.id.menu_right_photo);
		// After one click on each box, the session and a fresh login must both read md 1, mov 0,
		// pic 1, so the two stay in step.
		Host.runUntil(() -> !menu.mMotionBtn.isChecked() && menu.mMovieBtn.isChecked() && !menu.mPhotoBtn.isChecked());
		ParserItemLogin.camItem session = API.loginSession.camList.get(0);
		ParserItemLogin.camItem server = loginNow().camList.get(0);
		assertEquals("md mov pic", "1 0 1", session.md + " " + session.mov + " " + session.pic);
		assertEquals("md mov pic", "1 0 1", server.md + " " + server.mov + " " + server.pic);

		// With the service stopped, a motion click shows the connect error. Both the box and the
		// session's md keep their previous state.
		service.stop();
		click(R.id.menu_right_motion);
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Could not connect to server.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(menu.mMotionBtn.isChecked());
		assertEquals(1, API.loginSession.camList.get(0).md);
	}

	@Test
	public void sirenTurnsOnAndOffAndFailureFlipsTheButtonBack() throws Exception {
		openStream(0);

		click(R.id.menu_bottom_siren);
		// The siren dialog is answered with its negative button. After that the centre siren
		// button is shown and the service reports C100's siren on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.runUntil(() -> true);
		assertEquals(View.VISIBLE, menu.mCenterSirenBtn.getVisibility());
		Host.runUntil(() -> service.isSirenOn("C100"));

		// The centre button hides itself at once and turns the siren off on the service.
		click(R.id.center_siren_btn);
		assertEquals(View.GONE, menu.mCenterSirenBtn.getVisibility());
		Host.runUntil(() -> !service.isSirenOn("C100"));

		// The button is shown again by hand so a failing turn-off can be seen: the failure must
		// make it visible again.
		menu.mCenterSirenBtn.setVisibility(View.VISIBLE);
		service.stop();
		click(R.id.center_siren_btn);
		Host.runUntil(() -> menu.mCenterSirenBtn.getVisibility() == View.VISIBLE);
	}

	@Test
	public void reconnectReopensTheStreamAndPlayerFailureRestartsIt() throws Exception {
		openStream(1);
		Host.runUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
		MediaPlayer first = player();

		// An error from the player makes the view switch to a new MediaPlayer instance, which must
		// reach STARTED again.
		shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNotSame(first, player());
		Host.runUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);

		// The renderer's negative status restarts the camera's RTSP and tells the network is down.
		((LiveStreamActivity) live).onNativeNofity(-1);
		Host.runUntil(() -> app.getString(R.string.network_not_connect)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// Reconnect starts a new live screen for the same camera index and finishes this one.
		click(R.id.menu_right_reconnect);
		Intent again = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveStreamActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(1, again.getIntExtra("index", -1));
		assertTrue(live.isFinishing());
	}

	@Test
	public void comingBackToTheScreenPlaysTheStreamAgain() throws Exception {
		openStream(1);
		// A separate controller drives the lifecycle. live is pointed at that instance so player()
		// reads its view.
		ActivityController<LiveStreamActivity> screen = Robolectric.buildActivity(LiveStreamActivity.class, live.getIntent()).setup();
		live = screen.get();
		Host.runUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);

		// Pausing and stopping releases the player. Restarting must create a new one and start it
		// playing.
		screen.pause().stop();
		assertNull(player());
		screen.restart().start().resume();
		Host.runUntil(() -> player() != null && shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void motionLogOpensTheCameraLog() throws Exception {
		openStream(1);

		// The motion-log button passes the camera index on to MotionLogActivity.
		click(R.id.menu_bottom_motionlog);
		Intent log = shadowOf(live).getNextStartedActivity();
		assertEquals(MotionLogActivity.class.getName(), log.getComponent().getClassName());
		assertEquals(1, log.getIntExtra("index", -1));
	}

	@Test
	public void callListsEmergencyContactsAndCallsTheChosenOne() throws Exception {
		openStream(0);
		click(R.id.menu_bottom_call);
		// With no contacts stored the call button shows only a toast.
		assertEquals(app.getString(R.string.addPhone_em_no_list), ShadowToast.getTextOfLatestToast());

		addContact("Mom", "0101", EmergencyDB.TYPE_PHONE);
		addContact("Guard", "0102", EmergencyDB.TYPE_PHONE);
		addContact("Texts", "0109", EmergencyDB.TYPE_SMS);
		click(R.id.menu_bottom_call);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Only TYPE_PHONE contacts are offered, each shown as name(phone) in insertion order, so
		// the SMS contact is left out and two items remain.
		assertEquals("Guard(0102)", shadowOf(choice).getItems()[1].toString());
		assertEquals(2, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(1);

		// Choosing item 1 starts ACTION_CALL for that contact's number.
		Intent call = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0102", call.getDataString());
	}

	@Test
	public void smsGoesToAllEmergencySmsNumbersWithPlaceAndAddress() throws Exception {
		openStream(0);
		click(R.id.menu_bottom_sms);
		assertEquals(app.getString(R.string.addPhone_sms_no_list), ShadowToast.getTextOfLatestToast());

		addContact("A", "0201", EmergencyDB.TYPE_SMS);
		addContact("B", "0202", EmergencyDB.TYPE_SMS);
		// The address is stored under the camera id in address.pref, and the SMS body puts it in
		// brackets after the place.
		app.getSharedPreferences("address.pref", Context.MODE_PRIVATE).edit().putString("C100", "12 Main St").commit();
		click(R.id.menu_bottom_sms);

		Intent sms = shadowOf(live).getNextStartedActivity();
		// Every SMS contact, and only those, is joined with ';' in insertion order.
		assertEquals("0201;0202", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("Front door[12 Main St]"));
	}

	@Test
	public void closeButtonAndBackFinishTheScreen() throws Exception {
		openStream(0);
		// The status-bar close button finishes the screen.
		click(R.id.statusbar_close);
		assertTrue(live.isFinishing());

		openStream(0);
		// The back key sent to the menu dialog also finishes the live screen.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
	}
}
