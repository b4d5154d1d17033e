/*
 * Shows a translucent full-screen menu dialog over a camera's live stream and turns its taps into
 * server requests, activity launches or intents for that camera. The camera is chosen by an index
 * into API.loginSession.camList, which fills the title and the initial checkbox states. Each
 * request names this dialog as its listener, and the callbacks route non-capture replies by apiTag
 * into PLHttpAllResult, which commits or rolls back the UI and the session's md/mov/pic values.
 * The host calls setPortraitLayout or setLandscapeLayout on each orientation change so the capture
 * button moves between the root layout and the bottom menu.
 */
package kr.co.galmenia.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.broov.playerN.Globals;
import com.renratec.galmeniaLite.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.ui.activity.LiveStreamActivity;
import kr.co.galmenia.ui.activity.MotionLogActivity;
import kr.co.galmenia.util.EmergencyDB;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.apache.http.HttpResponse;

public class LiveStreamMenuLayout extends Dialog implements View.OnClickListener, PLHttpRequest.OnPLHttpRequestListener {

	Activity mAct;
	/**
	 * Index into API.loginSession.camList. It is used unchecked by every request and lookup, so it
	 * must be a valid position in that list.
	 */
	int mCurrendCamIndex = 0;

	RelativeLayout mRootLayout;
	LinearLayout mBottomMenuLayout;
	LinearLayout mRightMenuLayout;
	ImageButton mCenterSirenBtn;

	RelativeLayout mStatusBarBg;
	TextView mStatusText;
	ImageButton mCloseBtn;

	ImageButton mCaptureBtn;
	CheckBox mMotionBtn;
	ImageButton mReconnectBtn;
	CheckBox mMovieBtn;
	CheckBox mPhotoBtn;

	ImageButton mSirenBtn;
	ImageButton mMotionLogBtn;
	ImageButton mCallBtn;
	ImageButton mSmsBtn;

	/* capture shutter sound */
	SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
	AudioManager mAudioManager;

	/**
	 * Sound id returned by SoundPool.load and passed to play when a capture request starts.
	 */
	int iSoundIndex;
	/**
	 * Orientation last applied to the layout. It starts as portrait because the inflated layout
	 * holds the capture button in the root layout, which is where the portrait branch expects to
	 * find it.
	 */
	int iPrevOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * These hold each checkbox's checked state from before the latest tap. The network callbacks
	 * read them to decide what to commit, so they must not change while a request for the same box
	 * is in flight.
	 */
	boolean bPrevMotion = true;
	boolean bPrevMovie = true;
	boolean bPrevPhoto = true;

	public LiveStreamMenuLayout(Activity act, int index) {

		super(act, android.R.style.Theme_Translucent_NoTitleBar);

		mAct = act;

		mCurrendCamIndex = index;

		/* used to read the volume for the capture sound */
		mAudioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);

		/* To use camera execution sound */
		iSoundIndex = mSoundPool.load(mAct, R.raw.camera, 1);

		/* set the live streaming url for the player */
		Globals.setFileName(API.getRTSPStreamingURL(mCurrendCamIndex));

		setContentView(R.layout.live_stream_menu_layout);

		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		// Any touch that is not taken by a child control closes the menu on finger-up. The
		// listener returns true for every event, including ACTION_DOWN, because a view that does
		// not consume the down event never receives the matching ACTION_UP.
		mRootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					dismiss();
					break;
				}

				return true;
			}
		});

		mBottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu_layout);
		mRightMenuLayout = (LinearLayout) findViewById(R.id.right_menu_layout);

		mCenterSirenBtn = (ImageButton) findViewById(R.id.center_siren_btn);
		mCenterSirenBtn.setOnClickListener(this);

		/* status bar */
		mStatusBarBg = (RelativeLayout) findViewById(R.id.statusbar);
		mStatusText = (TextView) findViewById(R.id.statusbar_text);

		mCloseBtn = (ImageButton) findViewById(R.id.statusbar_close);
		mCloseBtn.setOnClickListener(this);
		
		setTitle(API.loginSession.camList.get(mCurrendCamIndex).place);

		mCaptureBtn = (ImageButton) findViewById(R.id.menu_capture);
		mCaptureBtn.setOnClickListener(this);

		mMotionBtn = (CheckBox) findViewById(R.id.menu_right_motion);
		mReconnectBtn = (ImageButton) findViewById(R.id.menu_right_reconnect);
		mMovieBtn = (CheckBox) findViewById(R.id.menu_right_movie);
		mPhotoBtn = (CheckBox) findViewById(R.id.menu_right_photo);

		// A checked box means the session value is 0, and a value of 1 or any other nonzero value
		// leaves it unchecked. PLHttpAllResult keeps the same mapping when it writes back md, mov
		// and pic.
		if (API.loginSession.camList.get(mCurrendCamIndex).md == 0)
			mMotionBtn.setChecked(true);
		else
			mMotionBtn.setChecked(false);
		if (API.loginSession.camList.get(mCurrendCamIndex).mov == 0)
			mMovieBtn.setChecked(true);
		else
			mMovieBtn.setChecked(false);
		if (API.loginSession.camList.get(mCurrendCamIndex).pic == 0)
			mPhotoBtn.setChecked(true);
		else
			mPhotoBtn.setChecked(false);

		mReconnectBtn.setOnClickListener(this);

		mMotionBtn.setOnClickListener(this);
		mMovieBtn.setOnClickListener(this);
		mPhotoBtn.setOnClickListener(this);

		mSirenBtn = (ImageButton) findViewById(R.id.menu_bottom_siren);
		mMotionLogBtn = (ImageButton) findViewById(R.id.menu_bottom_motionlog);
		mCallBtn = (ImageButton) findViewById(R.id.menu_bottom_call);
		mSmsBtn = (ImageButton) findViewById(R.id.menu_bottom_sms);

		mSirenBtn.setOnClickListener(this);
		mMotionLogBtn.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);
		mSmsBtn.setOnClickListener(this);
	}

	public void setTitle(String title){
		mStatusText.setText(title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes both the menu and the hosting activity, so the user does not land on a bare
		// stream screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			mAct.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.statusbar_close:
			dismiss();
			mAct.finish();
			break;
		case R.id.menu_capture:
			PLHttpRequest capturerequest = API.getImageCapture(mAct, mCurrendCamIndex);
			capturerequest.setOnPLHttpRequestListener(this);
			capturerequest.start();
			break;
		// Reconnect starts a new LiveStreamActivity for the same camera index and then finishes
		// the current one.
		case R.id.menu_right_reconnect:
			Intent reintent = new Intent(mAct, LiveStreamActivity.class);
			reintent.putExtra("index", mCurrendCamIndex);
			mAct.startActivity(reintent);
			dismiss();
			mAct.finish();
			break;
		// A CheckBox flips its own state before onClick runs, so the negation recovers the pre-tap
		// state. Example: the box is checked (md 0) and the user taps it, so the box becomes
		// unchecked and bPrevMotion is true. The request is sent with true and the box is set back
		// to checked. On success, PLHttpAllResult unchecks it and sets md to 1. On failure it
		// stays checked and an alert is shown.
		case R.id.menu_right_motion:
			bPrevMotion = !mMotionBtn.isChecked();
			checkedTypeRequest(mMotionBtn, bPrevMotion);
			mMotionBtn.setChecked(bPrevMotion);
			break;
		case R.id.menu_right_movie:
			bPrevMovie = !mMovieBtn.isChecked();
			checkedTypeRequest(mMovieBtn, bPrevMovie);
			mMovieBtn.setChecked(bPrevMovie);
			break;
		// Here setChecked runs before the request, unlike the motion and movie cases.
		// checkedTypeRequest reads only the view id, so the order does not change what is sent.
		case R.id.menu_right_photo:
			bPrevPhoto = !mPhotoBtn.isChecked();
			mPhotoBtn.setChecked(bPrevPhoto);
			checkedTypeRequest(mPhotoBtn, bPrevPhoto);
			break;
		// The siren is sent only after the user confirms. The confirm label sits on the negative
		// button, so that is where the request is attached.
		case R.id.menu_bottom_siren:
			AlertDialog.Builder aDialog = new AlertDialog.Builder(mAct);
			aDialog.setMessage(R.string.live_siren);
			aDialog.setPositiveButton(R.string.alert_cancel, null);
			aDialog.setNegativeButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The visibility check stops a second start request while the center stop
					// button is already shown.
					if (mCenterSirenBtn.getVisibility() == View.GONE) {
						mCenterSirenBtn.setVisibility(View.VISIBLE);
						PLHttpRequest settingsoundRequest = API.settingSound(mAct, mCurrendCamIndex, true);
						settingsoundRequest.setOnPLHttpRequestListener(LiveStreamMenuLayout.this);
						settingsoundRequest.start();
					}
				}
			});

			aDialog.show();

			break;
		// Hiding the button before the reply makes the UI look stopped at once. If the request
		// fails, PLHttpAllResult flips the visibility back.
		case R.id.center_siren_btn:
			mCenterSirenBtn.setVisibility(View.GONE);
			PLHttpRequest settingsoundStopRequest = API.settingSound(mAct, mCurrendCamIndex, false);
			settingsoundStopRequest.setOnPLHttpRequestListener(LiveStreamMenuLayout.this);
			settingsoundStopRequest.start();
			break;
		case R.id.menu_bottom_motionlog:
			Intent logintent = new Intent(mAct, MotionLogActivity.class);
			logintent.putExtra("index", mCurrendCamIndex);
			mAct.startActivity(logintent);
			dismiss();
			mAct.finish();
			break;
		// Lists the emergency phone contacts saved for the logged-in account. Picking one places
		// the call with ACTION_CALL and closes the menu and activity.
		case R.id.menu_bottom_call:
			String callID = SharedPreferenceUtil.getAccountID(mAct);
			EmergencyDB db = new EmergencyDB(mAct);
			db.open();

			Cursor cPhone = db.getEmergencyPhone(callID);
			if (cPhone.getCount() > 0) {
				final String phone[] = new String[cPhone.getCount()];
				final String name[] = new String[cPhone.getCount()];

				// The cursor position is used as the array index, so dialog item n dials phone[n].
				// Each label reads "name(phone)".
				while (cPhone.moveToNext()) {

					String ph = cPhone.getString(cPhone.getColumnIndexOrThrow("phone"));
					phone[cPhone.getPosition()] = ph;
					name[cPhone.getPosition()] = (cPhone.getString(cPhone.getColumnIndexOrThrow("name")) + "(" + ph + ")");
				}

				AlertDialog.Builder call_dialog = new AlertDialog.Builder(mAct);
				call_dialog.setItems(name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Uri uri = Uri.parse("tel:" + phone[which]);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						mAct.startActivity(it);
						dismiss();
						mAct.finish();
					}
				});

				call_dialog.setNegativeButton(R.string.alert_cancel, null);
				call_dialog.show();
			} else
				Toast.makeText(mAct, R.string.addPhone_em_no_list, Toast.LENGTH_SHORT).show();

			// The cursor and database are closed right after the dialog is shown. This works
			// because the strings were already copied into the final arrays that the item listener
			// reads.
			cPhone.close();
			db.close();

			break;
		case R.id.menu_bottom_sms:

			String SmsID = SharedPreferenceUtil.getAccountID(mAct);
			EmergencyDB dbSms = new EmergencyDB(mAct);
			dbSms.open();

			StringBuffer sb = null;

			Cursor cSms = dbSms.getEmergencySms(SmsID);

			if (cSms.getCount() > 0) {
				// The numbers are joined with ";" and no trailing separator. For example, rows A,
				// B, C give "A;B;C". The first pass only creates the buffer, and later passes add
				// the separator before appending.
				while (cSms.moveToNext()) {
					if (sb == null) {
						sb = new StringBuffer();
					} else {
						sb.append(";");
					}
					String p = cSms.getString(cSms.getColumnIndexOrThrow("phone"));
					sb.append(p);
				}

				Intent it = new Intent(Intent.ACTION_VIEW);
				// If no address was saved for this camera, the brackets stay empty.
				it.putExtra("sms_body", API.loginSession.camList.get(mCurrendCamIndex).place+"["+getSavedAddress()+"]"+"Trespassing occurs. Please check!");
				it.putExtra("address", sb.toString());
				// This MIME type, with the "address" and "sms_body" extras, opens the system
				// messaging screen prefilled and does not send anything.
				it.setType("vnd.android-dir/mms-sms");

				mAct.startActivity(it);
				dismiss();
				mAct.finish();
			} else
				Toast.makeText(mAct, R.string.addPhone_sms_no_list, Toast.LENGTH_SHORT).show();

			cSms.close();
			dbSms.close();
			break;
		}
	}

	public String getSavedAddress() {
		SharedPreferences savePref = mAct.getSharedPreferences("address.pref", Context.MODE_PRIVATE);

		// Saved addresses are keyed by the camera's cntid in the private "address.pref" file. The
		// method returns "" when no entry exists.
		return savePref.getString(API.loginSession.camList.get(mCurrendCamIndex).cntid, "");
	}

	/**
	 * Sends the server request for the tapped box with the given state. Only the view id picks the
	 * API call, and the box's current checked value is ignored. Replies come back through the
	 * PLHttpRequest callbacks below with apiTag 3, 5 or 6.
	 */
	public void checkedTypeRequest(CompoundButton v, boolean isChecked) {
		PLHttpRequest request = null;

		switch (v.getId()) {
		case R.id.menu_right_motion:
			if (isChecked) {
				request = API.settingMotionAlert(mAct, mCurrendCamIndex, true);
				request.setOnPLHttpRequestListener(this);
				request.start();
			} else {
				request = API.settingMotionAlert(mAct, mCurrendCamIndex, false);
				request.setOnPLHttpRequestListener(this);
				request.start();
			}
			break;
		case R.id.menu_right_movie:
			if (isChecked) {
				request = API.settingMovie(mAct, mCurrendCamIndex, true);
				request.setOnPLHttpRequestListener(this);
				request.start();
			} else {
				request = API.settingMovie(mAct, mCurrendCamIndex, false);
				request.setOnPLHttpRequestListener(this);
				request.start();
			}
			break;
		case R.id.menu_right_photo:
			if (isChecked) {
				request = API.settingPicture(mAct, mCurrendCamIndex, true);
				request.setOnPLHttpRequestListener(this);
				request.start();
			} else {
				request = API.settingPicture(mAct, mCurrendCamIndex, false);
				request.setOnPLHttpRequestListener(this);
				request.start();
			}
			break;
		}
	}

	/**
	 * 세로 모드일 때 카메라 버튼을 지정 할 함수
	 */
	public RelativeLayout.LayoutParams getPortraitCaptureBtnParam(ViewGroup.LayoutParams pt) {
		// Builds RelativeLayout params for the capture button in the root layout: below the status
		// bar, centered, with a top margin of 33.33333dp. At density 3.0 that is 99.99999px, which
		// the int cast truncates to 99.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pt);
		params.addRule(RelativeLayout.BELOW, R.id.statusbar);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.33333f, metrics);

		params.topMargin = (int) height;

		return params;
	}

	/**
	 * 가로 모드일 때 카메라 버튼을 지정 할 함수
	 */
	public LinearLayout.LayoutParams getLandscapeCaptureBtnParam(ViewGroup.LayoutParams pt) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		// Builds LinearLayout params for the capture button inside the bottom menu, with
		// 13.33333dp on each side and 3.33333dp below. At density 2.0 that is 26, 26 and 6 pixels
		// after truncation.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pt);
		float leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33333f, metrics);
		params.leftMargin = (int) leftMargin;

		float rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33333f, metrics);
		params.rightMargin = (int) rightMargin;

		float bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.33333f, metrics);
		params.bottomMargin = (int) bottomMargin;

		return params;
	}

	/**
	 * 세로모드 일 때 오른쪽 메뉴 위치를 지정하는 함수
	 */
	public RelativeLayout.LayoutParams setPortraitRightMenuParam(RelativeLayout.LayoutParams params) {

		// This mutates the passed params in place. Since they come from getLayoutParams, the right
		// menu's own params change, and the layout is refreshed when the view is next laid out.
		params.topMargin = 0;
		return params;
	}

	/**
	 * 가로모드 일 때 오른쪽 메뉴 위치를 지정하는 함수
	 */
	public RelativeLayout.LayoutParams setLandscapeRightMenuParam(RelativeLayout.LayoutParams params) {

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		// The negative margin pulls the right menu 20dp upward in landscape, for example -60px at
		// density 3.0.
		params.topMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		return params;
	}

	/**
	 * Shows the status bar in portrait. The capture button moves only when coming from another
	 * orientation, so repeated calls do not add it twice. removeViewInLayout detaches it without
	 * requesting a layout pass, and addView at index 0 puts it first in the root layout.
	 */
	public void setPortraitLayout() {
		mStatusBarBg.setBackgroundResource(R.drawable.statusbar_v);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (iPrevOrientation != Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams param_capture = getPortraitCaptureBtnParam(mCaptureBtn.getLayoutParams());
			mBottomMenuLayout.removeViewInLayout(mCaptureBtn);
			mRootLayout.addView(mCaptureBtn, 0, param_capture);

			setPortraitRightMenuParam((RelativeLayout.LayoutParams) mRightMenuLayout.getLayoutParams());
		}

		iPrevOrientation = Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Enters fullscreen and moves the capture button to the first slot of the bottom menu only
	 * when coming from portrait. It then pulls the right menu up, the reverse of
	 * setPortraitLayout.
	 */
	public void setLandscapeLayout() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mStatusBarBg.setBackgroundResource(R.drawable.statusbar_h);

		if (iPrevOrientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams param_capture = getLandscapeCaptureBtnParam(mCaptureBtn.getLayoutParams());
			mRootLayout.removeViewInLayout(mCaptureBtn);
			mBottomMenuLayout.addView(mCaptureBtn, 0, param_capture);

			setLandscapeRightMenuParam((RelativeLayout.LayoutParams) mRightMenuLayout.getLayoutParams());
		}

		iPrevOrientation = Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/*--------------------------------------------------------------------------*/
	/* RTSP Restart 함수 */
	/*--------------------------------------------------------------------------*/
	public void restartRtsp(){
		// The reply goes through the same callbacks. No case there matches its tag unless it
		// equals 3–6 or 18.
		PLHttpRequest restartRequest = API.restartRtsp(mAct, mCurrendCamIndex, true);
		restartRequest.setOnPLHttpRequestListener(this);
		restartRequest.start();
	}
	
	@Override
	public void PLHttpRequestBeginStart(PLHttpRequest request) {

		// Settings requests need no start-time action. Tag 18 is the capture request, and any
		// other tag is ignored.
		switch (request.apiTag) {
		case 3: // motion alert setting
		case 4: // siren setting
		case 5: // movie setting
		case 6: // picture setting
			break;
		// The shutter sound plays when the capture request starts, not when the image arrives. Its
		// volume follows the system stream volume, as the 0..1 share of its maximum.
		case 18: // image capture
			// Example: system volume 5 of a maximum 15 gives 0.333 on both channels, played once
			// (loop 0) at normal rate 1.0. A maximum of 0 would make the float division give NaN
			// or infinity.
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
					/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			mSoundPool.play(iSoundIndex, streamVolume, streamVolume, 0, 0, 1.0f);
			break;
		}
	}

	@Override
	public void PLHttpRequestError(PLHttpRequest request) {

		// Capture failures (tag 18) are dropped quietly, with no toast or sound. Every other tag
		// is reported as a failure so the UI can roll back. The three callbacks below follow the
		// same rule.
		if (request.apiTag != 18) {
			PLHttpAllResult(request.apiTag, false);
		}
	}

	@Override
	public void PLHttpRequestNotConnection(PLHttpRequest request) {

		if (request.apiTag != 18) {
			PLHttpAllResult(request.apiTag, false);
		}
	}

	@Override
	public void PLHttpRequestResponseError(PLHttpRequest request, int nStatusCode) {

		if (request.apiTag != 18) {
			PLHttpAllResult(request.apiTag, false);
		}
	}

	@Override
	public void PLHttpRequestResult(PLHttpRequest request, HttpResponse response) {

		// A capture reply is treated as a JPEG body. It is decoded and saved under an MD5-derived
		// name, and any exception along the way falls to the catch and shows the failure toast.
		if (request.apiTag == 18) {
			try {
				byte[] bytCapture = request.getResponseByte();// response
																// body가 jpg
																// image
																// 일때만 사용

				Bitmap bitmap = BitmapFactory.decodeByteArray(bytCapture, 0, bytCapture.length);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date currentTime = new Date();
				String time = formatter.format(currentTime);
				// The file name is the MD5 of the current time to the millisecond, so captures in
				// the same second keep their own files.
				String filename = API.getMd5(time);
				Toast.makeText(mAct, API.imageSave(mAct, bitmap, filename) ? "Save capture image complete."
						: "Save capture image fail.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mAct, "Save capture image fail.", Toast.LENGTH_SHORT).show();
			}
		} else {
			PLHttpAllResult(request.apiTag, true);
		}
	}

	@Override
	public void PLHttpRequestTimeout(PLHttpRequest request) {

		if (request.apiTag != 18) {
			PLHttpAllResult(request.apiTag, false);
		}
	}

	/**
	 * The shared outcome handler for settings requests. On failure it shows an alert and leaves
	 * the checkbox at the pre-tap state that onClick restored. On success it applies the new state
	 * to the box and to the session copy of the camera.
	 */
	private void PLHttpAllResult(int apiTag, boolean isSuccess) {
		Log.d("ASH", "bPrevMotion");
		switch (apiTag) {
		case 3: // motion alert setting
			if(!isSuccess){
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct).setMessage("Could not connect to server.").setNeutralButton("OK", null);
				builder.show();
				break;
			}
			// The box shows the opposite of its pre-tap state. md is stored as 1 when the box was
			// checked before the tap, which keeps the constructor's rule that checked means md 0.
			mMotionBtn.setChecked(!bPrevMotion);
			API.loginSession.camList.get(mCurrendCamIndex).md = bPrevMotion ? 1 : 0;
			break;
		case 4: // siren setting
			if(!isSuccess){
				// The visibility is flipped back because the tap had already changed it before the
				// request. A failed start hides the stop button again, and a failed stop shows it
				// again.
				if (mCenterSirenBtn.getVisibility() == View.VISIBLE) {
					mCenterSirenBtn.setVisibility(View.GONE);
				} else {
					mCenterSirenBtn.setVisibility(View.VISIBLE);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct).setMessage("Could not connect to server.").setNeutralButton("OK", null);
				builder.show();
				break;
			}
			break;
		case 5: // movie setting
			if(!isSuccess){
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct).setMessage("Could not connect to server.").setNeutralButton("OK", null);
				builder.show();
				break;
			}
			// This mirrors the motion case, with mov committed as 1 when the box was checked
			// before the tap.
			mMovieBtn.setChecked(!bPrevMovie);
			API.loginSession.camList.get(mCurrendCamIndex).mov = bPrevMovie ? 1 : 0;
			break;
		case 6: // picture setting
			if(!isSuccess){
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct).setMessage("Could not connect to server.").setNeutralButton("OK", null);
				builder.show();
				break;
			}
			// This mirrors the motion case, with pic committed as 1 when the box was checked
			// before the tap.
			mPhotoBtn.setChecked(!bPrevPhoto);
			API.loginSession.camList.get(mCurrendCamIndex).pic = bPrevPhoto ? 1 : 0;
			break;
		}
	}
}
