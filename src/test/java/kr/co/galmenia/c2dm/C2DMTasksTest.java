/*
 * Checks two push tasks on their own. For registration, with a Google-type account on the phone,
 * creating C2DM_CertificationTask must start a register service intent aimed at the Google
 * services package, carrying the sender from the c2dm_account string. For authentication, a stored
 * auth token must survive onPostExecute being given a reply of only two lines.
 */
package kr.co.galmenia.c2dm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.renratec.galmeniaLite.R;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.galmenia.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class C2DMTasksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationAsksThePushServiceForTheSenderAccount() throws Exception {
		// Gives the shadow AccountManager one account of the Google account type before the task
		// is created.
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@mail.example", C2DM_Values.TYPE_GOOGLE_ACCOUNT));

		new C2DM_CertificationTask(app);
		// Creating the task is the only trigger; runUntil drives the looper until a started
		// service is recorded.
		Host.runUntil(() -> shadowOf(app).peekNextStartedService() != null);

		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(C2DM_Values.C2DM_REGISTER, register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(app.getString(R.string.c2dm_account), register.getStringExtra(C2DM_Values.KEY_SENDER));
	}

	@Test
	public void storedAuthTokenIsKeptAndAShortReplyGivesNone() {
		SharedPreferenceUtil.setTestC2DM_Auth(app, "token-1");

		C2DM_AuthTask task = new C2DM_AuthTask(app);
		// PENDING shows the task has not run; onPostExecute is then called directly on the test
		// thread with a made-up reply.
		assertEquals(AsyncTask.Status.PENDING, task.getStatus());

		// Neither line carries an auth entry, so the stored token must stay as it was.
		task.onPostExecute(new ArrayList<String>(Arrays.asList("SID=1", "LSID=2")));
		assertEquals("token-1", SharedPreferenceUtil.getTestC2DM_Auth(app));
	}
}
