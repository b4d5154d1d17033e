/*
 * Stand-in for the GHGallery library (no registry here serves it): a view that shows the
 * adapter's item at the current position; a horizontal swipe moves to the next or the previous
 * item.
 */
package com.ghlab.ghgallery.common;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class GHGallery extends FrameLayout {
	private static final int SWIPE_DISTANCE = 50;

	private Adapter mAdapter;
	private int mPosition;
	private float mDownX;

	public GHGallery(Context context, int id) {
		super(context);
		setId(id);
	}

	public void setAdapter(Adapter adapter, int position) {
		mAdapter = adapter;
		show(position);
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	public void setPaddingWidth(int width) {
		setPadding(width, 0, width, 0);
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float distance = event.getX() - mDownX;
			if (distance < -SWIPE_DISTANCE && mPosition < mAdapter.getCount() - 1) {
				show(mPosition + 1);
			} else if (distance > SWIPE_DISTANCE && mPosition > 0) {
				show(mPosition - 1);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onGalleryTouchEvent(event);
	}

	private void show(int position) {
		mPosition = position;
		removeAllViews();
		addView(mAdapter.getView(position, null, this));
	}
}
