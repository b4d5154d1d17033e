/*
 * Plays a camera's RTSP stream in a VideoView, with a LiveStreamMenuLayout overlay menu; the
 * camera comes from the "index" extra through API.getRTSPStreamingURL. Status values passed to
 * onNativeNofity go as MSG_GET_STATUS messages to handler. The handler shows the menu on every
 * message, and for a negative status it restarts RTSP through the menu and alerts the user.
 * Playback stops in onStop and the stream path is set again in onRestart. onReconnect rebuilds the
 * player state from the intent the same way onCreate does.
 */
package kr.co.galmenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import com.broov.playerN.DemoRenderer;
import com.renratec.galmeniaLite.R;
import com.renratec.namoolplayer.widget.MediaController;
import com.renratec.namoolplayer.widget.ReconnectListener;
import com.renratec.namoolplayer.widget.VideoView;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.ui.view.LiveStreamMenuLayout;
import kr.co.galmenia.util.Log;

public class LiveStreamActivity extends Activity implements ReconnectListener {
	public static final int MSG_GET_STATUS = 1;
	private PowerManager.WakeLock	wakeLock		= null;
	DemoRenderer demoRenderer;
	LiveStreamMenuLayout mMenuLayout;
	ProgressDlg progDlg;
	private VideoView mVideoView;
	private View mBufferingIndicator;
	private MediaController mMediaController;
	/**
	 * Set to this activity in onCreate; the status alert uses it as its context.
	 */
	public static Context mCtx;
	boolean bIsNotFinish=true;
	int mCurIndex;
	private native int nativeJavaCallbacks();
	public class ProgressDlg extends Dialog {
		public ProgressDlg(Context context) {
			super(context, R.style.transDialog);
			setContentView(R.layout.prog_dlg_layout);
			
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		}
	}
	@Override
	protected void onStop() {
		// Releases the wake lock only if one is held, and clears the field so a second onStop does
		// not release it again.
		if(wakeLock != null){
			wakeLock.release();
			wakeLock = null;	
		}
		super.onStop();
		mVideoView.stopPlayback();
	}
	/** onStop released the player: coming back opens the stream again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		mVideoView.setVideoPath(API.getRTSPStreamingURL(mCurIndex), true);
	}
	@Override
	protected void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		setContentView(R.layout.live_stream_layout);
		mCtx=this;
		progDlg = new ProgressDlg(this);
		mCurIndex = getIntent().getIntExtra("index", 0);
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mMediaController = new MediaController(this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setReconnectListener(this);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);

		mVideoView.setVideoPath(API.getRTSPStreamingURL(mCurIndex), true);
		mVideoView.requestFocus();
		
		mMenuLayout = new LiveStreamMenuLayout(this, mCurIndex);	
		mMenuLayout.setLandscapeLayout();
		mMenuLayout.show();
	}
	public int onNativeNofity(int value) {
	
		Log.i("### onNativeNofity","value__" + value);
		// The value travels as arg1. The method returns 1 after only queueing the message, so the
		// menu and dialog work happens later on the handler's thread.
		handler.sendMessage(Message.obtain(handler, MSG_GET_STATUS, value, 0));
	
		return 1;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for any message, including the what-0 message posted from
			// onConfigurationChanged, which only re-shows the menu.
			mMenuLayout.show();
			if(msg.what == MSG_GET_STATUS){
				progDlg.dismiss();
				if(msg.arg1<0){
					mMenuLayout.restartRtsp();
					
					new AlertDialog.Builder(mCtx)
					.setMessage(R.string.network_not_connect)
					.setPositiveButton(R.string.alert_confirm, 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is consumed here without reaching child views; lifting a finger brings the
		// menu back.
		if(ev.getAction()==MotionEvent.ACTION_UP){

			mMenuLayout.show();
		}
		return true;
	}
	int iCurOrientation = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Drops a pending re-show so that rotating twice quickly queues at most one.
		handler.removeMessages(0);
		
		
		boolean isShowing = mMenuLayout.isShowing();
		
		mMenuLayout.dismiss();
		
		if (isShowing) {
			// If the menu was visible before rotation, it is dismissed and shown again 100 ms
			// later by handleMessage; if it was hidden, it stays hidden.
			handler.sendEmptyMessageDelayed(0, 100);
		}
		
	}
	@Override
	public void onReconnect() {
		mVideoView.stopPlayback();
		// Reads the original "index" extra, so a reconnect always returns to the camera this
		// activity was opened with, and playback starts right away.
		mCurIndex = getIntent().getIntExtra("index", 0);
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mMediaController = new MediaController(this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setReconnectListener(this);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		
		mVideoView.setVideoPath(API.getRTSPStreamingURL(mCurIndex), true);
		mVideoView.requestFocus();
		mVideoView.start();
		
	}
}
