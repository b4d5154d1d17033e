/*
 * Handles C2DM broadcasts: registration results save the returned ID through SharedPreferenceUtil,
 * and pushed messages become a notification and sometimes a dialog. onReceive picks one of two
 * private handlers by the intent action, using action and key names from C2DM_Values. For
 * messages, the top running task decides the flow. If this app is on top with the screen on,
 * nothing is shown. Otherwise a notification is posted, and if another package is on top,
 * DialogActivity is also started.
 */
package com.google.android.c2dm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renratec.galmeniaLite.R;

import java.util.List;

import kr.co.galmenia.Intro;
import kr.co.galmenia.c2dm.C2DM_Values;
import kr.co.galmenia.c2dm.PushWakeLock;
import kr.co.galmenia.ui.activity.DialogActivity;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.ScreenState;
import kr.co.galmenia.util.SharedPreferenceUtil;

/**
 * Receives C2DM registration results and push messages.
 */

public class C2DMReceiver extends BroadcastReceiver implements C2DM_Values {

	final String TAG = "C2DM";

	Context mCtx;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mCtx = context;
		String intentAction = intent.getAction();
		Log.d(TAG, "Receive Action: " + intentAction);

		// Registration results are checked first. An action matching neither constant is only
		// logged.
		if (intentAction.equals(C2DM_REGISTRATION)) {
			handleRegistration(context, intent);

		} else if (intentAction.equals(C2DM_RECEIVE)) {
			handleMessage(context, intent);

		}
	}

	//C2DM 등록 및 반환
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(KEY_REGISTRATION_ID);
		Log.d(TAG, "Reg Action: " + registrationId);

		// The error extra is checked before the unregistered extra and the registration ID, so a
		// reply carrying an error is never saved, even if it also holds an ID.
		if (intent.getStringExtra(KEY_ERROR) != null) {
			// Registration failed.
			Log.e(TAG, "[C2DM]등록실패");
			
		} else if (intent.getStringExtra(KEY_UNREGISTERED) != null) {
			// Unregistration done.
			Log.e(TAG, "[C2DM]등록해제");
			
		} else if (registrationId != null) {
			Log.e(TAG, "[C2DM]등록성공");
			// Save the registration ID in the preferences.
			SharedPreferenceUtil.setC2DM(context, registrationId);
			Log.lineE(TAG, "[C2DM]RegID: " + registrationId);
		}
	}

	/**
	 * Used as both the notification ID and the PendingIntent request code, so each new message
	 * replaces the previous notification instead of stacking.
	 */
	public static final int NOTI_VALUE = 92726677;
	private final String KEY_MESSAGE = "message";
	private final String KEY_TITLE = "title";

	@SuppressWarnings("deprecation")
    private void handleMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(KEY_MESSAGE);
		Log.e(TAG, message);
		
		// Runs before the foreground check, so it is called for every message, including ones that
		// end up showing nothing.
		PushWakeLock.acquireCpuWakeLock(context);
		
		boolean flag = true;
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry is read below. An empty list leaves compName null, which counts as
		// another app being on top.
		List< ActivityManager.RunningTaskInfo > task = am.getRunningTasks( 30 );
		
		String compName = null;
		if(!task.isEmpty()){
		    ActivityManager.RunningTaskInfo ar = task.get(0);
            ComponentName cn = ar.topActivity;
            compName = cn.getPackageName();
            // Skip the notification when this app is in the foreground with the screen on
            if(compName.equals(context.getPackageName())){
                // Example: app on top with the screen on gives flag false, so nothing is shown.
                // App on top with the screen off gives flag true, but no dialog is started.
                flag = !ScreenState.isScreenOn;
            }
		}
		
		if(flag){
		    Intent notiIntent;
			if ( !context.getPackageName().equals( compName ) )	{
			    notiIntent = new Intent(context, Intro.class);
			    notiIntent.setAction(Intent.ACTION_MAIN);
			    notiIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    notiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
			    // When this app is already on top, the notification carries an empty intent rather
			    // than relaunching Intro.
			    notiIntent = new Intent();
			}
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_UPDATE_CURRENT with the fixed request code lets a later message overwrite the
			// extras of any existing PendingIntent of the same kind.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTI_VALUE, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notification = new Notification.Builder(context)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.icon398x398)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					.setTicker("galmeNia").build();
			mNotificationManager.notify(NOTI_VALUE, notification);
			
			if (!context.getPackageName().equals(compName)) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_TITLE, context.getString(R.string.app_name));
				bundle.putString(KEY_MESSAGE, message);
				Intent i = new Intent ( context, DialogActivity.class );
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtras(bundle);
				// send() fires at once, starting the dialog with the title and message from the
				// bundle.
				PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "Message: " + message);
		}
	
	}
}
