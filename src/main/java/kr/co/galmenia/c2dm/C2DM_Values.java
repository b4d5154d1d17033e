/*
 * Constants shared by the C2DM code: Google's C2DM intent actions, the Google account type, intent
 * extra keys, and this app's own auth-token broadcast action.
 */
package kr.co.galmenia.c2dm;

/**
 * C2DM에서 사용할 상수 정의 
 * 
 *
 */
public interface C2DM_Values {
	
	/**
	 * C2DM Broadcast Action
	 */
	String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	String C2DM_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	String C2DM_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	
	/** [com.google] 계정 타입명, 구글 계정체크 */
	String TYPE_GOOGLE_ACCOUNT = "com.google";
	
	/**
	 * C2DM 
	 */
	String KEY_AUTH = "auth";
	String KEY_UNREGISTERED = "unregistered";
	String KEY_REGISTRATION_ID = "registration_id";
	String KEY_ERROR = "error";
	
	public static final String KEY_SENDER="sender";
	public static final String KEY_APPLICATION="app";
	/**
	 * Used as the extra key that carries the token in the TOKEN_AUTH broadcast.
	 */
	public static final String AUTH_TOKEN="Auth=";
	public static final String TOKEN_AUTH="com.nr.c2dm.auth.token";
}
