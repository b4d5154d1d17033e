/*
 * Backs the detail grid with thumbnails that are downloaded on a background thread. The adapter
 * shares the activity's list, so cells appear as soon as the activity adds items and notifies.
 * startLoadImage then runs an ImageLoadThread over a range. The thread writes each decoded
 * thumbnail into its MotionDetailLog and posts to handler, whose handleMessage refreshes the grid.
 * Only one loader is tracked in thread at a time; starting a new one pushes the old one's index
 * past the end, so the old one stops after its current download.
 */
package kr.co.galmenia.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renratec.galmeniaLite.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.galmenia.util.Log;

public class MotionLogDetailListAdapter extends BaseAdapter{
	ArrayList<MotionLogDetailActivity.MotionDetailLog> items;
	Context context;
	/**
	 * inSampleSize 8 decodes each thumbnail at one eighth of the width and height.
	 */
	BitmapFactory.Options option = new BitmapFactory.Options();
	ImageLoadThread thread;
	
	public MotionLogDetailListAdapter(Context context, ArrayList<MotionLogDetailActivity.MotionDetailLog> items)
	{
		this.context = context;
		this.items = items;
		option.inSampleSize = 8;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MotionLogDetailActivity.MotionDetailLog getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parents) {
		
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.motion_detail_grid_row, null);
		}
		
		ImageView thumb_imgview = (ImageView)view.findViewById(R.id.thumb_imgview);
		// A cell whose thumbnail is not loaded yet shows a placeholder until a later refresh.
		if(items.get(position).thumb == null)
		{
			thumb_imgview.setImageResource(R.drawable.motionlog_thumb_noimage);
		}
		else
		{
			thumb_imgview.setImageBitmap(items.get(position).thumb);
		}

		return view;
	}

	/**
	 * Counts retries while no content length comes back. All calls share it, so it is reset both
	 * on success and on giving up.
	 */
	int failCnt = 0;
	private Bitmap loadImageData(String Url)
	{
		byte[] imgData = null;
		
		try
		{
			URL url = new URL(Url);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			
			int size = conn.getContentLength();
			// Retries by recursion. If no try gets a length, failCnt goes 1, 2, 3 and the fourth
			// call resets it and returns null, so a URL gets at most four attempts.
			if(size < 0)
			{
				if(failCnt < 3)
				{
					failCnt++;
					return loadImageData(Url);
				}
				else
				{
					failCnt = 0;
					return null;
				}
			}
			failCnt = 0;
			int byteread = 0;
			
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			byte[] temp = new byte[1024];
			while(buffer.size() < size
					&& (byteread = bis.read(temp, 0, Math.min(temp.length, size - buffer.size()))) != -1)
			{
				buffer.write(temp, 0, byteread);
			}
			imgData = buffer.toByteArray();
			bis.close();
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		// 실행용 이미지 객체를 생성
		return BitmapFactory.decodeByteArray(imgData, 0, imgData.length, option);
	}
	
	
	/**
	 * Bound to the looper of the thread that builds the adapter, so notifyDataSetChanged runs
	 * there and not on the loader thread. The message's what is not read.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	

	public class ImageLoadThread extends Thread
	{
		int first = 0;
		int last = 10;
		int index = 0;
		
		public ImageLoadThread(int first, int last)
		{
			this.first = first;
			this.last = last;
		}
		
		public void run()
		{
			// first and last are both inclusive. A range that runs past the list ends at the size
			// check below.
			for(index=first;index<=last;index++)
			{
				if(index >= items.size())
				{
					index = last;
					break;
				}
				MotionLogDetailActivity.MotionDetailLog log = items.get(index);
				// Thumbnails that are already loaded are skipped, so restarting over the same
				// range only fetches what is missing.
				if(log.thumb == null)
				{
					log.thumb = loadImageData(log.url);
					if(log.thumb != null)
					{
						handler.sendEmptyMessage(100);
					}
				}
			}
			// A newer loader may have taken the field already.
			if(thread == this)
				thread = null;
		}
	}

	public void startLoadImage(int first, int last) {
		Log.d("ASH", first + " : : " + last);
		if(thread != null)
		{
			// Stops the previous loader at its next loop step: its index jumps past the end, so it
			// exits after the download it is in.
			thread.index = items.size();
		}
		thread = new ImageLoadThread(first, last);
		thread.start();
	}
}
