/*
 * Tests the account settings screen. Saving an id and password logs in against the test service
 * and shows one of the dialogs named by the constants below; a blank field gets a toast instead. A
 * successful save stores the account in preferences without the plain password and starts a
 * service. It also lets the next launch log in without being given an account.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class SetUpActivityTest extends ServiceTestBase {
	/**
	 * Dialog ids looked up with getDialogById, one for each login answer the tests expect.
	 */
	private static final int ID_LOGIN_SUCCESS = 257;
	private static final int ID_LOGIN_FAIL_ID = 259;
	private static final int ID_LOGIN_FAIL_PWD = 260;

	/**
	 * Fills both fields and presses the right title button, which triggers the save and the login.
	 */
	private void save(Activity setup, String id, String pwd) {
		((EditText) setup.findViewById(R.id.setting_id_edit)).setText(id);
		((EditText) setup.findViewById(R.id.setting_pwd_edit)).setText(pwd);
		setup.findViewById(R.id.btnTitleRight).performClick();
	}

	/**
	 * The login answer arrives asynchronously, so this waits until the dialog with that id exists
	 * before returning it.
	 */
	private Dialog waitForDialog(final Activity setup, final int id) throws Exception {
		Host.runUntil(() -> shadowOf(setup).getDialogById(id) != null);
		return shadowOf(setup).getDialogById(id);
	}

	@Test
	public void rightAccountIsSavedEncryptedAndUsedByTheNextStart() throws Exception {
		Activity setup = openSettings(null, null);
		assertTrue(setup instanceof SetUpActivity);

		save(setup, "demo", "demo1234");

		assertTrue(waitForDialog(setup, ID_LOGIN_SUCCESS).isShowing());
		// A successful login starts a service intent addressed to the package checked here.
		assertEquals("com.google.android.gsf", shadowOf(app).getNextStartedService().getPackage());
		assertEquals("demo", SharedPreferenceUtil.getAccountID(app));
		assertEquals("demo1234", SharedPreferenceUtil.getAccountPWD(app));
		// Reads the raw stored value: it must not contain the password, while getAccountPWD still
		// returns it decoded.
		String stored = app.getSharedPreferences("kr.co.galmenia.account", Context.MODE_PRIVATE)
				.getString("kr.co.galmenia.account.pwd", null);
		assertFalse(stored.contains("demo1234"));

		// Launching without an account uses the stored one. This shows the login_success toast and
		// lists both cameras of the account.
		Activity camList = launchWithAccount(null, null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_success)));
		assertEquals(2, ((ListView) camList.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void emptyIdOrPasswordIsToldAndNothingSent() throws Exception {
		Activity setup = openSettings(null, null);

		// An id made only of a space counts as missing, like an empty password. Each shows its
		// toast at once.
		save(setup, " ", "demo1234");
		assertEquals(app.getString(R.string.setting_no_id), ShadowToast.getTextOfLatestToast());
		save(setup, "demo", "");
		assertEquals(app.getString(R.string.setting_no_pwd), ShadowToast.getTextOfLatestToast());

		// Lets pending work run, so a request sent by either blank save would have shown a dialog
		// or stored an account by now.
		Host.runUntil(() -> true);
		assertNull(shadowOf(setup).getDialogById(256));
		assertNull(SharedPreferenceUtil.getAccountID(app));
	}

	@Test
	public void unknownIdAndWrongPasswordShowTheirDialogs() throws Exception {
		Activity setup = openSettings(null, null);

		// An unknown id and a wrong password each lead to their own dialog, and the success dialog
		// never appears.
		save(setup, "nobody", "demo1234");
		assertNotNull(waitForDialog(setup, ID_LOGIN_FAIL_ID));
		save(setup, "demo", "wrong");
		assertNotNull(waitForDialog(setup, ID_LOGIN_FAIL_PWD));
		assertNull(shadowOf(setup).getDialogById(ID_LOGIN_SUCCESS));
	}
}
