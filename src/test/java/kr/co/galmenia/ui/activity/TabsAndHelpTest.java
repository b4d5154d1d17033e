/*
 * Checks the camera list's bottom toolbar and the help buttons of the settings screen. The first
 * item shows the lite_msg_c2dm dialog and opens settings, and the second only shows a toast. The
 * third picks an image and shares it, and the fourth opens help. In settings, help opens
 * HelpActivity and the question button starts a mail.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.ServiceTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class TabsAndHelpTest extends ServiceTestBase {

	@Test
	public void bottomTabsOpenSettingsToastPickerAndHelp() throws Exception {
		Activity camList = launchWithAccount(null, null);

		// The first toolbar item both shows the dialog and starts SetUpActivity.
		camList.findViewById(R.id.btnToolBarItem1).performClick();
		assertEquals(app.getString(R.string.lite_msg_c2dm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(Host.next(camList) instanceof SetUpActivity);

		camList.findViewById(R.id.btnToolBarItem2).performClick();
		assertEquals(app.getString(R.string.setting_edit_item), ShadowToast.getTextOfLatestToast());

		camList.findViewById(R.id.btnToolBarItem3).performClick();
		// The picker is started for a result. receiveResult then plays back a pick of one content
		// URI, which the screen must forward in an ACTION_SEND carrying the same URI and type.
		ShadowActivity.IntentForResult picker = shadowOf(camList).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(camList).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
		Intent send = shadowOf(camList).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/*", send.getType());
		// The read grant lets the receiving app open the shared content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		camList.findViewById(R.id.btnToolBarItem4).performClick();
		Activity help = Host.next(camList);
		// The help screen's texts must include the help_text resource.
		assertTrue(Host.texts(help.getWindow().getDecorView()).contains(app.getString(R.string.help_text)));
	}

	@Test
	public void settingsHelpOpensHelpAndQnaWritesToSupport() throws Exception {
		Activity setup = openSettings(null, null);

		setup.findViewById(R.id.setting_help_btn).performClick();
		assertTrue(Host.next(setup) instanceof HelpActivity);

		setup.findViewById(R.id.setting_qna_btn).performClick();
		// The question button sends a mail whose recipient array holds exactly one address.
		Intent mail = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
