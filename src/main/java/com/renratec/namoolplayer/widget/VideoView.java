/*
 * Opens a stream from a path on a MediaPlayer and plays it on this view's surface. setVideoPath
 * releases any earlier player, builds a new one with prepared, error and completion listeners,
 * shows the buffering indicator and starts asynchronous preparation. start either plays at once or
 * records that playback should begin once preparation ends. The surface callbacks keep
 * mSurfaceHolder in step with the surface's life, so the player reaches the display whichever of
 * the two comes first. Errors and completion both go to the ReconnectListener when one is set.
 */
package com.renratec.namoolplayer.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import kr.co.galmenia.util.Log;

/**
 * Plays a stream on android.media.MediaPlayer. The buffering indicator shows until the stream is
 * prepared, and the ReconnectListener is called when the stream fails or ends.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Null until setVideoPath and again after stopPlayback; each setVideoPath replaces it.
	 */
	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private View mBufferingIndicator;
	private ReconnectListener mReconnectListener;
	/**
	 * True only from onPrepared until the next stopPlayback, so start never calls
	 * MediaPlayer.start on an unprepared player.
	 */
	private boolean mPrepared;
	/**
	 * Read in onPrepared; start sets it when it is called before preparation has finished.
	 */
	private boolean mStartWhenPrepared;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setReconnectListener(ReconnectListener listener) {
		mReconnectListener = listener;
	}

	public void setMediaBufferingIndicator(View indicator) {
		mBufferingIndicator = indicator;
	}

	/**
	 * Opens the stream at path; with autoPlay it plays as soon as it is prepared.
	 */
	public void setVideoPath(String path, boolean autoPlay) {
		// Releasing first keeps a single MediaPlayer alive and resets mPrepared to false for the
		// new one.
		stopPlayback();
		mStartWhenPrepared = autoPlay;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				showBuffering(false);
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and the listener hears of the failure once.
				reconnect();
				return true;
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				reconnect();
			}
		});
		try {
			mPlayer.setDataSource(path);
			// The surface may not exist yet; surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mPlayer.setDisplay(mSurfaceHolder);
			}
			showBuffering(true);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("VideoView", "Cannot open " + path + ": " + e);
			showBuffering(false);
		}
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	private void reconnect() {
		if (mReconnectListener != null) {
			mReconnectListener.onReconnect();
		}
	}

	private void showBuffering(boolean show) {
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mPlayer != null) {
			// Detaching the display here stops the player drawing on a surface that is going away.
			mPlayer.setDisplay(null);
		}
	}
}
