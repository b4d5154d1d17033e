/*
 * The phone's part, played by Robolectric: it launches the app as the launcher does, runs the main
 * looper while the app's requests are answered, opens the screens the app starts, and shows what
 * a screen holds (its texts, a PNG of it). The start command and the tests use it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public class Host {

	/** Runs the main looper, letting the app's clock go on, until the condition holds. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds of wall time, so the test fails instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Queued main-thread work runs before each check, so a condition it satisfies returns
			// without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The sleep gives background threads and the service real time to answer. idleFor then
			// moves the app's clock 100 ms so delayed posts run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Starts the launcher's activity of the app, as the launcher does. */
	public static Activity launch(Class<? extends Activity> launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Package and class are set explicitly, the way the launcher's intent carries them.
		intent.setClassName("com.renratec.galmeniaLite", launcher.getName());
		// setup runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Waits until the activity starts another one, then opens that one as the phone would. */
	public static Activity next(final Activity from) throws Exception {
		// peek leaves the intent queued, and getNextStartedActivity then takes it.
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible text views under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view also hides all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Lays the activity's window out on the whole screen, as the phone does before drawing it. */
	public static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY on both axes gives the decor view the full screen whatever its content.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePng(Activity activity, File file) throws IOException {
		View root = layout(activity);
		// Layout must come first, because a view that has not been laid out has zero size and
		// createBitmap rejects that.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Creates the parent folder when it is missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
