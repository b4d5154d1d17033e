/*
 * The start command (README): runs the stand-in camera service, launches the app from the
 * launcher under Robolectric, follows it to the screen it ends on, prints that screen's texts and
 * the last toast, and saves a PNG of it in target/start-screen.png.
 */
package host;

import android.app.Activity;

import java.io.File;

import kr.co.galmenia.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.CameraService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		CameraService service = new CameraService(new File("stubs/camera-service/data"));
		service.start();
		try {
			// Intro starts one more screen, and that screen is the one reported.
			Activity screen = Host.next(Host.launch(Intro.class));
			// A single looper pass, so work posted while the new screen started runs before it is
			// drawn.
			Host.runUntil(() -> true);
			File png = new File("target/start-screen.png").getAbsoluteFile();
			Host.savePng(screen, png);

			System.out.println("Screen: " + screen.getClass().getName());
			for (String text : Host.texts(screen.getWindow().getDecorView())) {
				System.out.println("  text: " + text);
			}
			if (ShadowToast.shownToastCount() > 0) {
				System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("PNG: " + png);
		} finally {
			// The service is stopped even when the app fails, which frees its port.
			service.stop();
		}
	}
}
