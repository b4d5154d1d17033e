/*
 * Startup screen that clears the push notification and its stored count, hides the top bar and
 * tool bar, then logs in with the saved account ID and password through an asynchronous request.
 * This activity is the request's listener, and every outcome (result, timeout, no connection,
 * error, bad status) shows a toast and then calls showNext. The login outcome is read from the
 * shared API.loginSession, which the failure codes set to null.
 */
package kr.co.galmenia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.c2dm.C2DMReceiver;
import com.renratec.galmeniaLite.R;

import kr.co.galmenia.c2dm.PushWakeLock;
import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.ui.activity.BaseActivity;
import kr.co.galmenia.ui.activity.CamEditActivity;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.apache.http.HttpResponse;

public class Intro extends BaseActivity implements PLHttpRequest.OnPLHttpRequestListener {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 노티바
		NotificationManager notiManager = 
			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the push notification and resets its stored counter to zero, since the app has
		// been opened.
		notiManager.cancel(C2DMReceiver.NOTI_VALUE);
		SharedPreferenceUtil.setC2DM_Count(this, 0);

		// 화면 초기화
		this.HideTop();
		this.hiddenToolBar();
		
		PLHttpRequest request = API.login(	mCtx, 
											SharedPreferenceUtil.getAccountID(mCtx), 
											SharedPreferenceUtil.getAccountPWD(mCtx));
		request.setOnPLHttpRequestListener(this);
		request.start();
	}

	@Override
	public void PLHttpRequestBeginStart(PLHttpRequest plHttpRequest) {
		Toast.makeText(mCtx, getString(R.string.alert_login), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void PLHttpRequestResult(PLHttpRequest plHttpRequest, HttpResponse response) {
		// Codes -2, -1 and 0 are failures that drop the session, and 1 keeps it. Any other code
		// shows no toast but still moves on. API.loginSession must be non-null when this callback
		// runs.
		switch (API.loginSession.resultCode) {
		case -2:
			Toast.makeText(mCtx, getString(R.string.login_info_id), Toast.LENGTH_SHORT).show();
			API.loginSession = null;
			break;
		case -1:
			Toast.makeText(mCtx, getString(R.string.login_id_confirm), Toast.LENGTH_SHORT).show();
			API.loginSession = null;
			break;
		case 0:
			Toast.makeText(mCtx, getString(R.string.login_pwd_confirm), Toast.LENGTH_SHORT).show();
			API.loginSession = null;
			break;
		case 1:
			Toast.makeText(mCtx, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
			break;
		}
		showNext();
	}
	
	@Override
	public void PLHttpRequestTimeout(PLHttpRequest plHttpRequest) {
		Toast.makeText(mCtx, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
		showNext();
	}
	@Override
	public void PLHttpRequestNotConnection(PLHttpRequest plHttpRequest) {
		Toast.makeText(mCtx, getString(R.string.network_not_connect), Toast.LENGTH_SHORT).show();
		showNext();
	}
	@Override
	public void PLHttpRequestError(PLHttpRequest plHttpRequest) {
		Toast.makeText(mCtx, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
		showNext();
	}
	@Override
	public void PLHttpRequestResponseError(PLHttpRequest plHttpRequest, int statusCode) {
		Toast.makeText(mCtx, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
		showNext();
	}
	
	// 다음 화면 표시
	private void showNext() {
		// After 1500 ms, opens CamEditActivity with initStart set to true. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance instead of stacking another, and finish removes
		// this screen so Back does not return to it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				 // 카메라 리스트 화면
				 Intent intent = new Intent(getApplicationContext(), CamEditActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 intent.putExtra("initStart", true);
				 startActivity(intent);
				 finish();
			}
		}, 1500); // 지연 - 1.5초		
	}
	
	@Override
	protected void onResume() {
		// Releases the CPU lock each time this screen resumes, including right after it is first
		// created.
		super.onResume();
		
		// Wake Lock 해제
		PushWakeLock.releaseCpuLock();
	}
}
