/*
 * Settings screen where the user enters an account ID and password, saves them through a login
 * request, and opens the emergency-contact, SMS-contact, help and mail screens. onSave validates
 * the two fields, starts the request returned by API.login and reacts through listener callbacks
 * that swap a loading dialog for a result dialog. A successful login stores the credentials, sends
 * a push-registration intent and leaves API.loginSession set. onClick reads that shared static
 * session to decide whether the contact screens may open.
 */
package kr.co.galmenia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.c2dm.C2DM_Values;
import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.util.EmergencyDB;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.apache.http.HttpResponse;

public class SetUpActivity extends BaseActivity {

	/**
	 * View ids are used as case labels in onClick, so these fields must stay final with constant
	 * initializers.
	 */
	private final int ID_ACCOUNT = R.id.setting_id_edit;
	private final int ID_PASSWD = R.id.setting_pwd_edit;

	private final int ID_EMERGENCY = R.id.setting_emergency_btn;
	private final int ID_SMS = R.id.setting_sms_btn;
	private final int ID_HELP = R.id.setting_help_btn;
	private final int ID_QNA = R.id.setting_qna_btn;

	/**
	 * Managed-dialog ids for showDialog and dismissDialog; each must be distinct so onCreateDialog
	 * builds the right dialog.
	 */
	private final int ID_LOADING = 256;
	private final int ID_LOGIN_SUCCESS = 257;
	private final int ID_LOGIN_FAIL = 258;
	private final int ID_LOGIN_FAIL_ID = 259;
	private final int ID_LOGIN_FAIL_PWD = 260;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init and the lines below look up views by
		// id.
		setContentView(R.layout.setup_layout);
		hiddenToolBar();

		init();

		EditText id = (EditText)findViewById(ID_ACCOUNT);
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The request is made for the ID field first and then repeated for the password field.
		inputMethodManager.showSoftInput(id, InputMethodManager.SHOW_IMPLICIT);

		EditText pwd = (EditText)findViewById(ID_PASSWD);
		inputMethodManager.showSoftInput(pwd, InputMethodManager.SHOW_IMPLICIT);
	}

	private void init() {

		findViewById(ID_EMERGENCY).setOnClickListener(this);
		findViewById(ID_SMS).setOnClickListener(this);
		findViewById(ID_HELP).setOnClickListener(this);
		findViewById(ID_QNA).setOnClickListener(this);

		setTitleLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton(R.drawable.save_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSave();
			}
		});

		setTitle(getResources().getString(R.string.setting_set_label));
		
		// Prefills both fields from stored preferences only when account info is already saved;
		// otherwise they keep the layout's contents.
		if(SharedPreferenceUtil.isAccountInfo(this)) {
			setAccountID(SharedPreferenceUtil.getAccountID(this));
			setAccountPWD(SharedPreferenceUtil.getAccountPWD(this));
		}

	}

	private String getAccountID() {
		return ((TextView)findViewById(ID_ACCOUNT)).getText().toString();
	}

	private String getAccountPWD() {
		return ((TextView)findViewById(ID_PASSWD)).getText().toString();
	}

	private void setAccountID(String AccountID) {
		((TextView)findViewById(ID_ACCOUNT)).setText(AccountID);
	}

	private void setAccountPWD(String AccountPWD) {
		((TextView)findViewById(ID_PASSWD)).setText(AccountPWD);
	}

	/**
	 * Called by the managed-dialog mechanism the first time showDialog is used with an id; the
	 * returned dialog is then reused for later calls with that id. Unknown ids fall through to the
	 * superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Log.d("NR", "[onCreateDialog] ID: " + id);

		switch (id) {
			case ID_LOADING:
				ProgressDialog loading = new ProgressDialog(this);
				loading.setOwnerActivity(this);
				loading.setMessage(getString(R.string.alert_login));
				// The loading dialog may be cancelled with back, which only dismisses it and does
				// not stop the running request.
				loading.setCancelable(true);
				loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				return loading;

			case ID_LOGIN_SUCCESS:
				AlertDialog.Builder loginSuccessAlertDlg = new AlertDialog.Builder(this);
				loginSuccessAlertDlg.setCancelable(true);
				loginSuccessAlertDlg.setTitle(R.string.alert_login_suc);
				loginSuccessAlertDlg.setNegativeButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				return loginSuccessAlertDlg.create();

			case ID_LOGIN_FAIL:
				AlertDialog.Builder loginFailAlertDlg = new AlertDialog.Builder(this);
				loginFailAlertDlg.setCancelable(true);
				loginFailAlertDlg.setTitle(R.string.alert_login_fail);
				loginFailAlertDlg.setNegativeButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return loginFailAlertDlg.create();

			case ID_LOGIN_FAIL_ID:
				AlertDialog.Builder loginFailAlertDlg_ID = new AlertDialog.Builder(this);
				loginFailAlertDlg_ID.setCancelable(true);
				loginFailAlertDlg_ID.setTitle(R.string.alert_login_id);
				loginFailAlertDlg_ID.setNegativeButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return loginFailAlertDlg_ID.create();

			case ID_LOGIN_FAIL_PWD:
				AlertDialog.Builder loginFailAlertDlg_PWD = new AlertDialog.Builder(this);
				loginFailAlertDlg_PWD.setCancelable(true);
				loginFailAlertDlg_PWD.setTitle(R.string.alert_login_pwd);
				loginFailAlertDlg_PWD.setNegativeButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return loginFailAlertDlg_PWD.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		Log.d("NR", "[onPrepareDialog] ID: " + id);
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Rejects an empty or whitespace-only field with a toast before any request is made. For
	 * example an ID of "   " trims to length 0 and stops here. The values sent and later saved are
	 * read again from the fields untrimmed, not taken from aid and apwd.
	 */
	private void onSave() {
		final String aid = getAccountID();
		final String apwd = getAccountPWD();

		if (aid == null || aid.trim().length() == 0) {
			Toast.makeText(this, R.string.setting_no_id, Toast.LENGTH_SHORT).show();
			return;
		}

		if (apwd == null || apwd.trim().length() == 0) {
			Toast.makeText(this, R.string.setting_no_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		// Runs before the request starts, so it takes effect whatever the login outcome turns out
		// to be.
		SharedPreferenceUtil.initAccountInfo(this);
		PLHttpRequest httpRequest = API.login(this, getAccountID(), getAccountPWD());
		httpRequest.setOnPLHttpRequestListener(new PLHttpRequest.OnPLHttpRequestListener() {

			@Override
			public void PLHttpRequestBeginStart(PLHttpRequest httpRequest) {
				// The loading dialog is shown when the request begins; every result callback below
				// dismisses it.
				showDialog(ID_LOADING);
			}

			@Override
			public void PLHttpRequestResult(PLHttpRequest httpRequest, HttpResponse response) {
				// Expects API.loginSession to be non-null when this callback runs, since
				// resultCode is read from it directly.
				switch (API.loginSession.resultCode) {
				// Code -2 closes the loading dialog and clears the session without showing any
				// message.
				case -2:
					dismissDialog(ID_LOADING);
					API.loginSession = null;
					break;

				case 0 : // 1. PWD가 틀렸을 때
					dismissDialog(ID_LOADING);
					showDialog(ID_LOGIN_FAIL_PWD);
					API.loginSession = null;
					break;

				case -1 :	// 2. ID가 틀렸을 때
					dismissDialog(ID_LOADING);
					showDialog(ID_LOGIN_FAIL_ID);
					API.loginSession = null;
					break;				

				case 1:
					// The fields are read again at response time, so whatever they hold now is
					// what gets stored.
					SharedPreferenceUtil.setAccountInfo(getApplicationContext(), getAccountID(), getAccountPWD());

					// Sends a push registration request naming this app through an empty broadcast
					// PendingIntent and the sender account from resources. The session is kept,
					// which unlocks the contact buttons in onClick.
					Intent intent = new Intent(C2DM_Values.C2DM_REGISTER);
					intent.setPackage("com.google.android.gsf");
					intent.putExtra(C2DM_Values.KEY_APPLICATION, PendingIntent.getBroadcast(BaseActivity.mCtx, 0, new Intent(), 0));
					intent.putExtra(C2DM_Values.KEY_SENDER, getString(R.string.c2dm_account));
					startService(intent);

					dismissDialog(ID_LOADING);
					showDialog(ID_LOGIN_SUCCESS);
					break;
				}
			}

			@Override
			public void PLHttpRequestTimeout(PLHttpRequest httpRequest) {
				// Timeout, no connection, request error and response error all end in the same
				// generic failure dialog, and none of them clears API.loginSession.
				dismissDialog(ID_LOADING);
				showDialog(ID_LOGIN_FAIL);
			}

			@Override
			public void PLHttpRequestNotConnection(PLHttpRequest httpRequest) {
				dismissDialog(ID_LOADING);
				showDialog(ID_LOGIN_FAIL);
			}

			@Override
			public void PLHttpRequestError(PLHttpRequest httpRequest) {
				dismissDialog(ID_LOADING);
				showDialog(ID_LOGIN_FAIL);
			}

			@Override
			public void PLHttpRequestResponseError(PLHttpRequest httpRequest, int errCode) {
				dismissDialog(ID_LOADING);
				showDialog(ID_LOGIN_FAIL);
			}
		});

		httpRequest.start();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id selects the action.
		super.onClick(v);

		Intent intent;
		switch (v.getId()) {
		case ID_EMERGENCY:
			// Both contact buttons need a non-null session, which exists only after a successful
			// login in this process; otherwise a toast asks for account info.
			if (API.loginSession != null) {
				intent = new Intent(getApplicationContext(), AddPhoneNumberActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Emergency and SMS open the same activity, telling it apart by the type extra and
				// the title extra.
				intent.putExtra(AddPhoneNumberActivity.KEY_TYPE, EmergencyDB.TYPE_PHONE);
				intent.putExtra(AddPhoneNumberActivity.KEY_TITLE, getResources().getString(R.string.setting_emergency));
				startActivity(intent);
			} else {
				Toast.makeText(SetUpActivity.this, R.string.addPhone_no_account_info, Toast.LENGTH_SHORT).show();
				break;
			}
			break;

		case ID_SMS:
			if (API.loginSession != null) {
				intent = new Intent(getApplicationContext(), AddPhoneNumberActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(AddPhoneNumberActivity.KEY_TYPE, EmergencyDB.TYPE_SMS);
				intent.putExtra(AddPhoneNumberActivity.KEY_TITLE, getResources().getString(R.string.setting_sms));
				startActivity(intent);
			} else {
				Toast.makeText(SetUpActivity.this, R.string.addPhone_no_account_info, Toast.LENGTH_SHORT).show();
				break;
			}
			break;

		case ID_HELP:
			intent = new Intent(this, HelpActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			startActivity(intent);
			break;

		case ID_QNA:
			String[] TO = { "support@vendor.example" };
			// Opens a send chooser with the support recipient prefilled and no subject or body.
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, TO);
			intent.setType("plain/text");
			startActivity(intent);
			break;
		}
	}

}
