/*
 * Shows and edits the emergency phone or SMS contacts stored for the current account, with the
 * list type and title taken from the launching intent's extras. On creation it opens EmergencyDB,
 * loads the matching rows into an AddPhoneAdapter and adds a ListView to the center layout; the
 * title bar's right button toggles the adapter's remove mode. Adding opens the contacts picker,
 * collects the picked contact's numbers across its raw contacts, and inserts one chosen number, up
 * to three entries per list. Removal deletes the database row first and drops the list row only if
 * that succeeds.
 */
package kr.co.galmenia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renratec.galmeniaLite.R;

import java.util.ArrayList;

import kr.co.galmenia.util.EmergencyDB;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.PhoneInfo;
import kr.co.galmenia.util.SharedPreferenceUtil;

public class AddPhoneNumberActivity extends BaseActivity implements AddPhoneAdapter.OnRemoveClickListener {

	public static final String KEY_TITLE = "title";
	public static final String KEY_TYPE = "type";

	/**
	 * Used as a switch case label in onClick.
	 */
	private final int ID_ADD_PHONENUMBER = R.id.addPhoneNumberButton;
	private final int REQUEST_CODE = 4096;
	/**
	 * Checked against the adapter's row count before the picker opens, which caps a list at three
	 * entries.
	 */
	private final int MAX_PHONE_COUNT = 3;

	private ListView _listView;
	private EmergencyDB _db;
	private String _accountID;
	/**
	 * Kept as a field so the chooser dialog's listener can still read the numbers after
	 * onActivityResult has returned.
	 */
	private ArrayList<String> _phoneNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because BaseActivity's setContentView fills a container that
		// is only looked up there.
		setContentView(R.layout.add_phonenumber_layout);
		init();
	}

	private void init() {
		_db = new EmergencyDB(this);
		// Stays open for the activity's life and is closed in onDestroy.
		_db.open();
		_accountID = SharedPreferenceUtil.getAccountID(this);
		Log.d("NR", "ID: " + _accountID);
		
		hiddenToolBar();
		setTitleLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton(R.drawable.delete_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPhoneAdapter adapter = (AddPhoneAdapter) _listView.getAdapter();
				adapter.setRemoveMode(!adapter.isRemoveMode());
			}
		});
		setTitle(getIntent().getStringExtra(KEY_TITLE));

		View btn = findViewById(ID_ADD_PHONENUMBER);
		// This activity's own onClick handles the button; see its switch.
		btn.setOnClickListener(this);
		
		listInit();
	}

	private void listInit() {
		ArrayList<PhoneInfo> items = new ArrayList<PhoneInfo>();

		Cursor c;
		// KEY_TYPE must be present; any value other than TYPE_PHONE loads the SMS list.
		if (getIntent().getStringExtra(KEY_TYPE).equals(EmergencyDB.TYPE_PHONE)) {
			c = _db.getEmergencyPhone(_accountID);
			Log.d("NR", "EmergencyPhonCount: " + c.getCount());
		} else {
			c = _db.getEmergencySms(_accountID);
			Log.d("NR", "EmergencySmsCount: " + c.getCount());
		}
		
		while (c.moveToNext()) {
			String username = c.getString(c.getColumnIndexOrThrow("name"));
			String phonenumber = c.getString(c.getColumnIndexOrThrow("phone"));
			long index = c.getLong(c.getColumnIndexOrThrow("_id"));
			PhoneInfo info = new PhoneInfo();
			info.name = username;
			info.phone = phonenumber;
			// The long row id is narrowed to int; deletion later passes this id back to deleteDB.
			info.id = (int) index;

			items.add(info);
		}
		c.close();

		// The list is built in code and added to the center layout rather than inflated from XML.
		_listView = new ListView(this);
		_listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_listView.setScrollingCacheEnabled(false);

		AddPhoneAdapter adapter = new AddPhoneAdapter(this, items);
		adapter.setOnRemoveClickListener(this);

		_listView.setDivider(null);
		_listView.setAdapter(adapter);

		LinearLayout layout = (LinearLayout) findViewById(R.id.add_phone_center_layout);
		layout.addView(_listView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_db.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void addPhoneNumber(String uname, String phoneNumber) {
		// A separate EmergencyDB instance is opened and closed just for this insert; the list type
		// comes from the same KEY_TYPE extra used when loading.
		EmergencyDB db = new EmergencyDB(this);
		db.open();
		String type = getIntent().getStringExtra(KEY_TYPE);
		long index = db.insertDB(_accountID, uname, phoneNumber, type);
		Log.d("NR", "DB insert id: " + index);
		db.close();

		PhoneInfo info = new PhoneInfo();
		// The returned row id is kept so the entry can later be deleted by id.
		info.id = (int) index;
		info.name = uname;
		info.phone = phoneNumber;

		AddPhoneAdapter adapter = (AddPhoneAdapter) _listView.getAdapter();
		adapter.addItem(info);
		adapter.update();
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first; its switch matches only toolbar ids.
		super.onClick(v);
		switch (v.getId()) {
		case ID_ADD_PHONENUMBER:
			AddPhoneAdapter adapter = (AddPhoneAdapter) _listView.getAdapter();
			// For example, with 2 rows the picker opens; with 3 a toast is shown instead.
			if (adapter.getCount() < MAX_PHONE_COUNT) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pickIntent, REQUEST_CODE);
			} else
				Toast.makeText(this, R.string.alert_max_addPhone, Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE:
				// data is assumed to be non-null when the result is RESULT_OK. The cursor is managed
				// until it is closed below.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				startManagingCursor(cursor);
				cursor.moveToFirst();

				// HAS_PHONE_NUMBER is read as a string, so "0" means the contact has no numbers
				// and the flow stops with a toast.
				String hasPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (hasPhoneNumber.equals("0")) {
					Toast.makeText(AddPhoneNumberActivity.this, R.string.setting_no_phonenumber, Toast.LENGTH_SHORT).show();
					return;
				}

				if (Log.DEBUG) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String column = cursor.getColumnName(i);
						String result = cursor.getString(cursor.getColumnIndexOrThrow(column));
						Log.d("NR", column + ": " + result);
					}
				}

				// The name and contact id are read before the cursor is closed; username is final
				// so the dialog listener can use it.
				final String username = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
				int userid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				stopManagingCursor(cursor);
				cursor.close();

				// One contact can join several raw contacts, so numbers are gathered from each raw
				// contact in turn.
				cursor = managedQuery(ContactsContract.RawContacts.CONTENT_URI, null, "contact_id=?", new String[] { String.valueOf(userid) }, null);

				_phoneNumbers = new ArrayList<String>();

				while (cursor.moveToNext()) {
					int rawContactID = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
					Log.d("NR", "Name: " + username + ", RawID: " + rawContactID);
					String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
					Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "raw_contact_id=" + rawContactID, null, null);
					Log.d("NR", "contact count: " + c.getCount());
					// A raw contact may have no phone rows.
					if (c.moveToFirst()) {
						do {
							_phoneNumbers.add(c.getString(0));
						} while (c.moveToNext());
					}
					c.close();
				}
				
				// With more than one number the user picks from a dialog, and which indexes
				// _phoneNumbers in the same order as list; exactly one number is added directly;
				// none gives a toast.
				if (_phoneNumbers.size() > 1) {
					String[] list = new String[_phoneNumbers.size()];
					for (int i=0; i<list.length; i++)
						list[i] = _phoneNumbers.get(i);
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle(R.string.addPhone_choice);
					dlg.setItems(list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String phone = _phoneNumbers.get(which);
							addPhoneNumber(username, phone);
							dialog.dismiss();
						}
					});
					dlg.show();	
				} else if (_phoneNumbers.isEmpty()) {
					Toast.makeText(AddPhoneNumberActivity.this, R.string.setting_no_phonenumber, Toast.LENGTH_SHORT).show();
				} else {
					addPhoneNumber(username, _phoneNumbers.get(0));
				}
				
				Log.d("NR", "!!!!!!!: " + hasPhoneNumber);
				break;
			}
		}
	}

	@Override
	public void OnClick(int index, PhoneInfo info) {
		// Deletes by the row id stored in PhoneInfo; the adapter row at index is removed only when
		// the database reports success, which keeps the list and the table in step.
		boolean result = _db.deleteDB(info.id);
		if (result) {
			AddPhoneAdapter adapter = (AddPhoneAdapter) _listView.getAdapter();
			adapter.removeItem(index);
			adapter.update();
			Log.d("NR", "delete!: " + info.id);
		} else {
			Log.d("NR", "no delete!" + info.id);
		}

	}

}
