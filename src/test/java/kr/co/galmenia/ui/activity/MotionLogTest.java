/*
 * Walks the motion log screens that open from a camera's live view. These are the folder list
 * grouped by day, its delete-all and refresh menu items and their failure dialog, a folder's image
 * grid with its delete, and the swipeable gallery that saves the shown image. Each screen is
 * reached with Host.next on the screen that started it. Items and thumbnails fill in
 * asynchronously, so tests wait on the activities' items fields before reading views. A deleted
 * folder's result is handed back to the list by hand, and the list then reloads.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ghlab.ghgallery.common.GHGallery;
import com.renratec.galmeniaLite.R;

import java.io.File;

import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.httprequest.API;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionLogTest extends ServiceTestBase {

	/** Opens the motion log of a camera from its live screen. */
	private MotionLogActivity openLog(int position) throws Exception {
		// The live screen shows its menu as a dialog. That dialog's motion-log button starts
		// MotionLogActivity.
		Activity live = openLive(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_bottom_motionlog).performClick();
		return (MotionLogActivity) Host.next(live);
	}

	private ListView list(Activity log) {
		Host.layout(log);
		return (ListView) log.findViewById(R.id.listview);
	}

	/**
	 * Lays the screen out so the adapter view has child rows, clicks the row at position, and
	 * returns the activity that the click started.
	 */
	private Activity tap(Activity from, AdapterView<?> view, int position) throws Exception {
		Host.layout(from);
		view.performItemClick(view.getChildAt(position), position, 0);
		return Host.next(from);
	}

	/**
	 * Gives the latest alert dialog's message as a String, so it can be compared with string
	 * resources inside the waits.
	 */
	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The right title button opens a list dialog. Item 0 deletes all folders and item 1 refreshes,
	 * as the tests use them.
	 */
	private void menuItem(Activity log, int which) throws Exception {
		log.findViewById(R.id.btnTitleRight).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void listShowsFoldersByDayWithTheirFirstImage() throws Exception {
		final MotionLogActivity log = openLog(0);
		// Waits for all three folders and for the thumbnails of the first and last rows before
		// reading any row.
		Host.runUntil(() -> log.items.size() == 3 && log.items.get(2).thumb != null && log.items.get(0).thumb != null);

		ListView list = list(log);
		// A day header is shown only on the first folder of each day. The second folder falls on
		// the same day as the first, so its header is GONE.
		String[] names = { "2026-12-01 08:15:00", "2026-12-01 21:40:10", "2026-12-02 07:05:30" };
		String[] days = { "2026-12-01", null, "2026-12-02" };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
			TextView day = (TextView) row.findViewById(R.id.motion_sub_title);
			assertEquals(days[i] == null ? View.GONE : View.VISIBLE, day.getVisibility());
			if (days[i] != null) {
				assertEquals(days[i], day.getText().toString());
			}
		}
		// The folder URL is built from the camera id and the folder name, with the space turned
		// into an underscore and the colons into dots, followed by the first image file.
		assertTrue(log.items.get(1).url.endsWith("/cam/C100/log/2026-12-01_21.40.10/001.jpg"));

		// The left title button finishes the log and reopens the live screen of the same camera,
		// index 0.
		log.findViewById(R.id.btnTitleLeft).performClick();
		assertTrue(log.isFinishing());
		Intent live = shadowOf(log).getNextStartedActivity();
		assertEquals(LiveStreamActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(0, live.getIntExtra("index", -1));
	}

	@Test
	public void deleteAllEmptiesTheLogAndRefreshShowsItIsEmpty() throws Exception {
		// Camera 1 has a single folder, which delete-all removes.
		final MotionLogActivity log = openLog(1);
		Host.runUntil(() -> log.items.size() == 1);

		menuItem(log, 0);
		Host.runUntil(() -> log.items.isEmpty());
		assertEquals(0, list(log).getAdapter().getCount());

		// Refreshing an empty log shows the motion_log_empty dialog and adds no items.
		menuItem(log, 1);
		Host.runUntil(() -> app.getString(R.string.motion_log_empty).equals(message()));
		assertEquals(0, log.items.size());
	}

	@Test
	public void failedRequestShowsTheFailureDialog() throws Exception {
		final MotionLogActivity log = openLog(0);
		Host.runUntil(() -> log.items.size() == 3);
		// The service is stopped only after the list has loaded, so only the refresh fails.
		service.stop();

		menuItem(log, 1);
		Host.runUntil(() -> app.getString(R.string.motion_request_fail).equals(message()));
	}

	@Test
	public void folderShowsItsImagesAndDeleteReloadsTheListWithoutIt() throws Exception {
		final MotionLogActivity log = openLog(0);
		Host.runUntil(() -> log.items.size() == 3);

		// Tapping the third folder opens its detail screen. The screen is titled with the folder
		// name and holds three images.
		final MotionLogDetailActivity folder = (MotionLogDetailActivity) tap(log, list(log), 2);
		assertEquals("2026-12-02 07:05:30", ((TextView) folder.findViewById(R.id.titleString)).getText().toString());
		Host.runUntil(() -> folder.items.size() == 3 && folder.items.get(2).thumb != null);
		assertTrue(folder.items.get(2).url.endsWith("/2026-12-02_07.05.30/003.jpg"));

		// The right title button asks to delete the folder. The first positive click confirms it,
		// and the second, on the completion dialog, finishes the folder screen.
		folder.findViewById(R.id.btnTitleRight).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> app.getString(R.string.motion_log_delete_complete).equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> folder.isFinishing());

		// Hands the folder's result code back to the list as its activity result. The list then
		// reloads with the remaining two folders.
		shadowOf(log).receiveResult(folder.getIntent(), shadowOf(folder).getResultCode(), null);
		Host.runUntil(() -> log.items.size() == 2);
		// MotionLogDate keeps the folder name in its underscore-and-dots form.
		assertEquals("2026-12-01_21.40.10", log.items.get(1).MotionLogDate);
	}

	/**
	 * Reads one pixel of the image in the gallery's first child view, which is enough to tell the
	 * three folder colours apart.
	 */
	private int shownPixel(GHGallery gallery) {
		ImageView image = (ImageView) gallery.getChildAt(0).findViewById(R.id.iv);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2);
	}

	/**
	 * A down and an up 10 ms apart at the same height. Moving from x 300 to x 100 advances the
	 * gallery, and the reverse goes back.
	 */
	private void swipe(Activity activity, float from, float to) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 300, 0));
	}

	@Test
	public void galleryOpensOnTheTappedImageSwipesAndSavesTheShownOne() throws Exception {
		final MotionLogActivity log = openLog(0);
		Host.runUntil(() -> log.items.size() == 3);
		final MotionLogDetailActivity folder = (MotionLogDetailActivity) tap(log, list(log), 2);
		Host.runUntil(() -> folder.items.size() == 3);

		// Tapping image 1 in the grid opens the gallery on that same position.
		Activity detail = tap(folder, (GridView) folder.findViewById(R.id.gridview), 1);
		final GHGallery gallery = (GHGallery) detail.findViewById(R.id.iv);
		assertEquals(1, gallery.getCurrentPosition());
		// The folder's images are brown, teal and crimson.
		Host.runUntil(() -> Color.blue(shownPixel(gallery)) > Color.red(shownPixel(gallery)) + 60);

		// One forward swipe moves to position 2. Two backward swipes return to position 0, the
		// lowest position.
		swipe(detail, 300, 100);
		assertEquals(2, gallery.getCurrentPosition());
		Host.runUntil(() -> Color.red(shownPixel(gallery)) > Color.blue(shownPixel(gallery)) + 60);
		swipe(detail, 100, 300);
		swipe(detail, 100, 300);
		assertEquals(0, gallery.getCurrentPosition());

		// Saving writes the image shown at position 0 to the Pictures directory, named with the
		// MD5 of that image's URL and a .jpg ending.
		detail.findViewById(R.id.btnTitleRight).performClick();
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.motion_log_save_complete)));
		String url = folder.items.get(0).url;
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				API.getMd5(url) + ".jpg");
		assertTrue(saved.length() > 0);

		// With the service stopped the same save fails, so saving needs the service rather than
		// only the bitmap on screen.
		service.stop();
		detail.findViewById(R.id.btnTitleRight).performClick();
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.motion_log_save_fail)));
	}
}
