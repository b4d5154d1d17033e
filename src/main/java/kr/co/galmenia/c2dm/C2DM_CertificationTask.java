/*
 * Finds the first Google-type account on the device in the background and, if one exists, asks the
 * Google services framework to register this app for C2DM push. The constructor starts the task at
 * once, so creating an instance is all a caller does. The same context serves the account lookup
 * and, back on the main thread, starting the registration service.
 */
package kr.co.galmenia.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.util.Log;

/**
 * Thread를 사용해서 구글인증을 하기 위한 클래스 
 */
public class C2DM_CertificationTask extends AsyncTask<Context, Void, String> implements C2DM_Values {

	private Context mCtx;
	
	public C2DM_CertificationTask(Context context) {
		super();
		
		mCtx = context;
	
		execute(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Context... params) {

		String email = "";
		boolean registerContext = false;
		
		AccountManager accountManager = AccountManager.get(params[0]);
			
		Account[] accounts = accountManager.getAccounts();
		
		for(Account a: accounts){
			if(a.type.equals(C2DM_Values.TYPE_GOOGLE_ACCOUNT)){
				registerContext = true;
				email = a.name;
				Log.lineE("NR", "[C2DM]Account name: " + a.name);
				break;
			}
		}
		
		// A null result means no Google-type account was found, and onPostExecute then skips
		// registration.
		if(registerContext){
			return email;
		}else
			return null;
		
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result == null){
			Log.lineE("NR", "구글 계정을 갖고 있지 않습니다.");
			return;
		} else {		
			// C2DM Registration
			Intent registrationIntent = new Intent(C2DM_REGISTER);
			registrationIntent.setPackage("com.google.android.gsf");
			// An empty broadcast PendingIntent identifies the calling app to the registration
			// service.
			registrationIntent.putExtra(KEY_APPLICATION, 
					PendingIntent.getBroadcast(mCtx, 0, new Intent(), 0));
			// The sender is the push sender's account, not the phone's own Google account.
			registrationIntent.putExtra(KEY_SENDER, mCtx.getString(R.string.c2dm_account));
			mCtx.startService(registrationIntent);
			
			Log.lineI("NR", "구글 계정[ " + result + " ]");
		}
		
	}


}
