/*
 * Drives the emergency-call and emergency-SMS contact screens opened from the settings, using a
 * test contacts provider and an EmergencyDB seeded before each test. Contacts answers the three
 * query shapes the tests need: a contact row by id, a raw contact row echoing its id, and the
 * phone rows of a raw contact. pick taps the add button, checks that a contact-pick request was
 * made and hands back the chosen contact's URI. rows lays the screen out and reads each list row's
 * first text, and stored counts the demo account's entries of one type. The tests check listing,
 * the limit of three numbers, the no-number toast, removal and the need to log in.
 */
package kr.co.galmenia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renratec.galmeniaLite.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.galmenia.ServiceTestBase;
import kr.co.galmenia.util.EmergencyDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

public class AddPhoneNumberActivityTest extends ServiceTestBase {

	/**
	 * The phone's contacts: id, name, then the contact's numbers; an empty number marks a contact
	 * that has numbers but none in its raw contact.
	 */
	public static class Contacts extends ContentProvider {
		/**
		 * Contact n sits at PEOPLE[n-1]. Contact 3 has no number entry, so it reports
		 * has_phone_number 0; contact 4 reports 1, but its empty entry yields no phone row.
		 */
		static final String[][] PEOPLE = { { "1", "Mom", "0101" }, { "2", "Dad", "0201", "0202" }, { "3", "Nobody" },
				{ "4", "Linked", "" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<String> path = uri.getPathSegments();
			// A picked contact's URI has the path contacts/n, and person.length > 2 makes
			// has_phone_number 1 even when the only entry is empty.
			if (path.get(0).equals("contacts")) {
				String[] person = PEOPLE[Integer.parseInt(path.get(1)) - 1];
				MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				cursor.addRow(new Object[] { person[0], person[1], person.length > 2 ? "1" : "0" });
				return cursor;
			}
			if (path.get(0).equals("raw_contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
				// Echoes the selection argument, so a contact's raw contact id equals its contact
				// id.
				cursor.addRow(new Object[] { args[0] });
				return cursor;
			}
			// Any other URI is taken as a phone query whose selection is exactly
			// "raw_contact_id=N"; for N = 2 it returns contact 2's two numbers.
			String[] person = PEOPLE[Integer.parseInt(selection.substring("raw_contact_id=".length())) - 1];
			// The cursor uses the caller's projection, and each row fills only its first column,
			// with the number.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 2; i < person.length; i++) {
				if (!person[i].isEmpty()) {
					cursor.addRow(new Object[] { person[i] });
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpContacts() {
		// Registers the provider under the contacts authority so the screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		EmergencyDB db = new EmergencyDB(app).open();
		db.insertDB("demo", "Guard", "0301", EmergencyDB.TYPE_PHONE);
		db.insertDB("demo", "Texts", "0999", EmergencyDB.TYPE_SMS);
		// The "shop" row belongs to another account and must not show for demo, which starts with
		// one phone and one SMS entry.
		db.insertDB("shop", "Other", "0777", EmergencyDB.TYPE_PHONE);
		db.close();
	}

	private Activity openContacts(int button) throws Exception {
		Activity setup = openSettings("demo", "demo1234");
		setup.findViewById(button).performClick();
		return Host.next(setup);
	}

	private List<String> rows(Activity contacts) {
		Host.layout(contacts);
		// The list has no id of its own; it is the first child of the center layout.
		ListView list = (ListView) ((LinearLayout) contacts.findViewById(R.id.add_phone_center_layout)).getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children exist, hence the layout call above; a row's first text reads
			// "name : number".
			rows.add(Host.texts(list.getChildAt(i)).get(0));
		}
		return rows;
	}

	private void pick(Activity contacts, int contactId) {
		contacts.findViewById(R.id.addPhoneNumberButton).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The result carries a contact URI ending in contactId, which the screen queries through
		// Contacts.
		shadowOf(contacts).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
	}

	private int stored(String type) {
		EmergencyDB db = new EmergencyDB(app).open();
		// Counts only the demo account's rows of the given type.
		Cursor c = type.equals(EmergencyDB.TYPE_PHONE) ? db.getEmergencyPhone("demo") : db.getEmergencySms("demo");
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	@Test
	public void emergencyCallsListPickedNumbersUpToThree() throws Exception {
		Activity contacts = openContacts(R.id.setting_emergency_btn);
		assertEquals("[Guard : 0301]", rows(contacts).toString());

		pick(contacts, 1);
		pick(contacts, 2);
		// Contact 2 has two numbers, so the screen asks with a dialog; item 1 picks the second,
		// 0202.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("[Guard : 0301, Mom : 0101, Dad : 0202]", rows(contacts).toString());
		// The seeded row plus two picks make three, the limit.
		assertEquals(3, stored(EmergencyDB.TYPE_PHONE));
		// The phone requeries its managed cursors when the screen comes back: none may be closed.
		for (Cursor managed : shadowOf(contacts).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}

		contacts.findViewById(R.id.addPhoneNumberButton).performClick();
		// A fourth tap must show the limit toast; the loop drains every queued start-for-result
		// and checks that none is a pick.
		assertEquals(app.getString(R.string.alert_max_addPhone), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(contacts).getNextStartedActivityForResult()) != null) {
			assertFalse(Intent.ACTION_PICK.equals(started.intent.getAction()));
		}
	}

	@Test
	public void smsContactWithoutNumberIsToldAndRemoveModeDeletesRows() throws Exception {
		Activity contacts = openContacts(R.id.setting_sms_btn);
		assertEquals("[Texts : 0999]", rows(contacts).toString());

		pick(contacts, 3);
		// Contact 3 has no number at all, and contact 4 claims one but its raw contact has none;
		// both must give the same toast.
		assertEquals(app.getString(R.string.setting_no_phonenumber), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next check prove that contact 4 produced its own toast.
		ShadowToast.reset();
		pick(contacts, 4);
		assertEquals(app.getString(R.string.setting_no_phonenumber), ShadowToast.getTextOfLatestToast());

		// The title's right button turns on remove mode, which shows each row's remove button.
		contacts.findViewById(R.id.btnTitleRight).performClick();
		View remove = ((LinearLayout) contacts.findViewById(R.id.add_phone_center_layout)).findViewById(R.id.addphone_row_remove_btn);
		Host.layout(contacts);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Removing the only SMS row must empty both the list and the database.
		assertEquals("[]", rows(contacts).toString());
		assertEquals(0, stored(EmergencyDB.TYPE_SMS));
	}

	@Test
	public void contactsNeedALoginFirst() throws Exception {
		// A null id stores no account before settings open.
		Activity setup = openSettings(null, null);

		setup.findViewById(R.id.setting_emergency_btn).performClick();
		// The emergency button must show the no-account toast, and the SMS button must open no
		// screen.
		assertEquals(app.getString(R.string.addPhone_no_account_info), ShadowToast.getTextOfLatestToast());
		setup.findViewById(R.id.setting_sms_btn).performClick();
		assertNull(shadowOf(setup).getNextStartedActivity());
	}
}
