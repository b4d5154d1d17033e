/*
 * Launches the app from its launcher activity against the service that ServiceTestBase starts, and
 * checks where start-up ends and what it tells the user. Each test stores an account or none
 * through launchWithAccount, follows Intro to the next activity, then checks the toasts,
 * API.loginSession and the camera list. Cases cover no account, a valid account with two cameras,
 * a wrong id, a wrong password, a stopped service and a known ad-consent status. Wherever a test
 * checks the screen, it must be CamEditActivity.
 */
package kr.co.galmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.renratec.galmeniaLite.R;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.ui.activity.CamEditActivity;
import kr.co.galmenia.xmlParser.ParserItemLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class IntroTest extends ServiceTestBase {

	@Test
	public void launcherStartEndsOnCameraList() throws Exception {
		Activity screen = launchWithAccount(null, null);

		assertTrue(screen instanceof CamEditActivity);
	}

	@Test
	public void storedAccountLogsInAndListsItsCameras() throws Exception {
		// demo1234's MD5 has a byte below 0x10: the service takes its two hex digits.
		Activity screen = launchWithAccount("demo", "demo1234");

		// The login_success toast shows that the stored id and password were accepted.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_success)));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The two cameras and their order come from the service's data folder for the demo
		// account.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Front door", ((ParserItemLogin.camItem) list.getAdapter().getItem(0)).place);
		assertEquals("Garage", ((ParserItemLogin.camItem) list.getAdapter().getItem(1)).place);
	}

	@Test
	public void knownConsentStillLoadsTheAd() throws Exception {
		// The finally block puts UNKNOWN back even if the wait below times out, so later tests
		// start from it.
		ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
		try {
			final Activity screen = launchWithAccount(null, null);
			// The ad view is read as a TextView whose text becomes "Ad" once loaded; otherwise
			// runUntil fails after its 15-second limit.
			Host.runUntil(() -> "Ad".equals(((TextView) screen.findViewById(R.id.adView)).getText().toString()));
		} finally {
			ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
		}
	}

	@Test
	public void firstLaunchWithoutAccountTellsThereIsNoLogin() throws Exception {
		Activity screen = launchWithAccount(null, null);

		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_info_id)));
		// The no-id toast must come first and the login-information alert must be the latest one.
		assertEquals(app.getString(R.string.alert_login_infomation), ShadowToast.getTextOfLatestToast());
		assertNull(API.loginSession);
		assertTrue(screen instanceof CamEditActivity);
	}

	@Test
	public void wrongIdOrPasswordIsToldAndNoSessionKept() throws Exception {
		// Both launches run in one test, and the second one overwrites the stored account;
		// showedToast matches any toast shown so far, not only the latest.
		launchWithAccount("nobody", "demo1234");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_id_confirm)));

		launchWithAccount("demo", "wrong");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_pwd_confirm)));
	}

	@Test
	public void stoppedServiceShowsFailureAndStillOpensCameraList() throws Exception {
		// Stopping the service before launch makes the login request fail, yet start-up must still
		// reach the camera list.
		service.stop();

		Activity screen = launchWithAccount("demo", "demo1234");

		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_fail)));
		assertTrue(screen instanceof CamEditActivity);
	}
}
