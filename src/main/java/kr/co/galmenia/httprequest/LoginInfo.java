/*
 * Keeps one lazily created, process-wide LoginInfo. login builds a request with API.login, starts
 * it and returns the shared instance at once, so the reply reaches only the listener.
 */
package kr.co.galmenia.httprequest;

import android.content.Context;

public class LoginInfo {
	private static LoginInfo loginInfo;
	boolean mIsLogin = false;
	public static LoginInfo getInstance() {
		if (loginInfo == null) {
			loginInfo = new LoginInfo();
		}
		return loginInfo;
	}
	
	/**
	 * The listener is attached before start so no reply can arrive without it.
	 */
	public static LoginInfo login(Context context, PLHttpRequest.OnPLHttpRequestListener listener, String userid, String password) {
		if (loginInfo == null) {
			loginInfo = new LoginInfo();
		}
		PLHttpRequest request = API.login(context, userid, password);
		request.setOnPLHttpRequestListener(listener);
		request.start();
		
		return loginInfo;
	}
	
	public boolean isLogin() {
		return mIsLogin;
	}
	
	public int setLoginInfo(String response) {
		return 0;
	}
}
