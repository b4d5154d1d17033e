/*
 * Holds a CPU wake lock from onCreate until onDestroy and shows one managed alert built from the
 * intent's title and message extras. An intent that arrives while the activity is open dismisses
 * the alert and shows it again, and onPrepareDialog swaps in the new text. Confirm launches Intro
 * through a PendingIntent. Either button closes the dialog and finishes the activity.
 */
package kr.co.galmenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.Intro;
import kr.co.galmenia.c2dm.PushWakeLock;
import kr.co.galmenia.util.Log;

/**
 * 
 * 전달받은 제목과 메시지를 다이얼로그로 보여주고, 확인을 누르면 Intro를 실행한다.
 *
 */
public class DialogActivity extends Activity implements DialogInterface.OnClickListener {

	/**
	 * Id of the single managed dialog. onCreateDialog and onPrepareDialog act only on this id.
	 */
	private final int	ID_DIALOG		= 256;
	private final String	KEY_MESSAGE		= "message";
	private final String	KEY_TITLE		= "title";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushWakeLock.acquireCpuWakeLock(this);

		// The extras must include title and message. The first showDialog for this id calls
		// onCreateDialog, and every show calls onPrepareDialog.
		showDialog(ID_DIALOG, getIntent().getExtras());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Dismissing first means the following showDialog runs onPrepareDialog with the new
		// extras.
		dismissDialog(ID_DIALOG);
		showDialog(ID_DIALOG, intent.getExtras());
		Log.d("NR", "[onNewIntent]");
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Log.lineD("NR", "[onCreateDialog]");
		if (id == ID_DIALOG) {
			String title = args.getString(KEY_TITLE);
			String message = args.getString(KEY_MESSAGE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.alert_cancel, this);
			builder.setPositiveButton(R.string.alert_confirm, this);
			return builder.create();
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Needed because the created dialog is kept and reused, so later calls with new text must
		// overwrite its title and message.
		if (id == ID_DIALOG) {

			String title = args.getString(KEY_TITLE);
			String message = args.getString(KEY_MESSAGE);

			AlertDialog adialog = (AlertDialog) dialog;
			adialog.setTitle(title);
			adialog.setMessage(message);
		}

		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.lineD("NR", "Which: " + which);
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent intent = new Intent(this, Intro.class);
			// CLEAR_TOP together with SINGLE_TOP reuses a running Intro and closes the activities
			// above it rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
			// extras.
			PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
		// Both buttons reach this point, so the activity ends either way.
		dialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the acquire in onCreate, so the CPU stays awake only while this activity
		// exists.
		PushWakeLock.releaseCpuLock();
	}

}
