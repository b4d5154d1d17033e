/*
 * Persists account credentials and push-registration data in three private SharedPreferences
 * files: one for the account ID and password, one for the C2DM registration ID and a counter, and
 * one for a test auth token. Each setter opens an editor and commits at once. Each getter returns
 * null, or 0 for the counter, when nothing is stored. The password passes through CryptoAES on
 * write and read, and an "enc" marker tells the reader which decrypt call to use.
 */
package kr.co.galmenia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	
	private static final String C2DM = "com.c2dm";
	private static final String C2DM_REG = "com.c2dm.register";
	private static final String C2DM_COUNT = "com.c2dm.count";
	
	private static final String ACCOUNT = "kr.co.galmenia.account";
	private static final String ACCOUNT_ID = "kr.co.galmenia.account.id";
	private static final String ACCOUNT_PWD = "kr.co.galmenia.account.pwd";
	private static final String ACCOUNT_ENC = "kr.co.galmenia.account.enc";
	
	public static void initAccountInfo(Context c) {
		// Passing null to putString removes the key, so this clears both the stored ID and the
		// password.
		setAccountInfo(c, null, null);
	}
	
	public static void setAccountInfo(Context c, String join_id, String pwd) {
		SharedPreferences prefs = c.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCOUNT_ID, join_id);
		
		try {
			if (pwd != null) {
				String enc = CryptoAES.encrypt(pwd);
				edit.putString(ACCOUNT_PWD, enc);
				// Marks the value as written by the one-argument encrypt; getAccountPWD checks
				// this marker to pick the matching decrypt.
				edit.putString(ACCOUNT_ENC, "enc");
			} else {
				edit.putString(ACCOUNT_PWD, pwd);
			}
		} catch (Exception e) {
			edit.putString(ACCOUNT_PWD, pwd);
		}
		
		edit.commit();
	}
	
	public static String getAccountID(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
		return prefs.getString(ACCOUNT_ID, null);
	}
	
	public static String getAccountPWD(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
		String pwd = null;
		
		try {
			// Passwords stored before the "enc" marker existed use the legacy key
			if (prefs.getString(ACCOUNT_ENC, null) == null) {
				pwd = CryptoAES.decrypt("LEGACY_KEY_PLACEHOLDER", prefs.getString(ACCOUNT_PWD, null));
			} else {
				pwd = CryptoAES.decrypt(prefs.getString(ACCOUNT_PWD, null));
			}
		} catch (Exception e) {
			pwd = prefs.getString(ACCOUNT_PWD, null);
		}
		
		return pwd;
	}
	
	public static boolean isAccountInfo(Context c) {
		// Both values must be present. Because getAccountPWD decrypts, this runs the full password
		// read path rather than a plain key check.
		if (getAccountID(c) != null && getAccountPWD(c) != null) {
			return true;
		}
		
		return false;
	}
	
	public static void setC2DM(Context c, String reg) {
		SharedPreferences prefs = c.getSharedPreferences(C2DM, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(C2DM_REG, reg);
		ed.commit();
	}
	
	public static String getC2DM(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(C2DM, Context.MODE_PRIVATE);
		return prefs.getString(C2DM_REG, null);
	}
	
	public static boolean isC2dmRegst(Context c) {
		String registrationId = getC2DM(c);
		
		// Only presence is checked, so any stored string counts as registered.
		if (registrationId != null)	return true;
		return false;
	}
	
	public static void setTestC2DM_Auth(Context c, String auth) {
		SharedPreferences prefs = c.getSharedPreferences("com.nr.c2dm.auth.token", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("auth", auth);
		ed.commit();
	}
	
	public static String getTestC2DM_Auth(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("com.nr.c2dm.auth.token", Context.MODE_PRIVATE);
		return prefs.getString("auth", null);
	}
	
	public static void setC2DM_Count(Context c, int count) {
		SharedPreferences prefs = c.getSharedPreferences(C2DM, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(C2DM_COUNT, count);
		ed.commit();
	}
	
	public static int getC2DM_Count(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(C2DM, Context.MODE_PRIVATE);
		// Defaults to 0 when no count has been stored.
		return prefs.getInt(C2DM_COUNT, 0);
	}
}
