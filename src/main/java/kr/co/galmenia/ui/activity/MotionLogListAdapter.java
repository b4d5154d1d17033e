/*
 * Backs the motion-log list. Each row shows a thumbnail, the entry name, and a day header whenever
 * the date part changes from the row above. The adapter shares the activity's list of MotionLog
 * items. startLoadImage runs an ImageLoadThread over a range of positions; the thread stores each
 * decoded thumbnail on its item and posts to handler, whose handleMessage refreshes the list. A
 * newer loader replaces the one in thread, and the older one is made to stop by pushing its index
 * past the end.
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
import android.widget.TextView;

import com.renratec.galmeniaLite.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.galmenia.util.Log;

public class MotionLogListAdapter extends BaseAdapter{
	ArrayList<MotionLogActivity.MotionLog> items;
	Context context;
	/**
	 * The items most recently passed to getView, oldest first, capped at 10 below.
	 */
	LinkedList<MotionLogActivity.MotionLog> loadingList = new LinkedList<MotionLogActivity.MotionLog>();
	/**
	 * inSampleSize 8 decodes thumbnails at one eighth of the width and height.
	 */
	BitmapFactory.Options option = new BitmapFactory.Options();
	ImageLoadThread thread;
	
	public MotionLogListAdapter(Context context, ArrayList<MotionLogActivity.MotionLog> items)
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
	public MotionLogActivity.MotionLog getItem(int position) {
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
			view = vi.inflate(R.layout.motion_list_row, null);
		}
		
		TextView motion_sub_title = (TextView)view.findViewById(R.id.motion_sub_title);
		// The header shows on the first row and on any row whose date part (text before the first
		// "_") differs, ignoring case, from the row above. For example, "d1_a" after "d1_b" hides
		// it, and "d2_a" after "d1_b" shows "d2".
		if(position == 0)
		{
			String[] day = items.get(position).MotionLogDate.split("_");
			motion_sub_title.setVisibility(View.VISIBLE);
			motion_sub_title.setText(day[0]);
		}
		else
		{
			String[] preData = items.get(position - 1).MotionLogDate.split("_");
			String[] currentData = items.get(position).MotionLogDate.split("_");
			if(preData[0].equalsIgnoreCase(currentData[0]))
			{
				motion_sub_title.setVisibility(View.GONE);
			}
			else
			{
				motion_sub_title.setVisibility(View.VISIBLE);
				motion_sub_title.setText(currentData[0]);
			}
		}
		
		// Adding then trimming from the front keeps only the 10 most recently bound items.
		loadingList.add(items.get(position));
		while(loadingList.size() > 10)
		{
			loadingList.removeFirst();
		}
		ImageView thumb_imgview = (ImageView)view.findViewById(R.id.thumb_imgview);
		// A row whose thumbnail has not loaded yet shows a placeholder until a refresh.
		if(items.get(position).thumb == null)
		{
			thumb_imgview.setImageResource(R.drawable.motionlog_thumb_noimage);
		}
		else
		{
			thumb_imgview.setImageBitmap(items.get(position).thumb);
		}

		TextView name_tv = (TextView)view.findViewById(R.id.name_tv);
		// The row name is the raw entry with "_" shown as a space and "." as ":".
		name_tv.setText( items.get(position).MotionLogDate.replace("_", " ").replace(".", ":") );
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
			// Ten-second connect timeout, twice the detail adapter's.
			conn.setConnectTimeout(10000);
			conn.connect();
			
			int size = conn.getContentLength();
			Log.i("ui","" + size);
			// Retries by recursion. If no try gets a length, failCnt goes 1, 2, 3 and the fourth
			// call returns null and resets it, so a URL gets at most four attempts.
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
			// Each read asks for at most the bytes still missing, so exactly size bytes are
			// buffered unless the stream ends early.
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
	 * Runs on the looper of the thread that built the adapter, so the list is refreshed there and
	 * not on the loader thread.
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
			// Both ends are inclusive. Positions at or past the list size end the loop at the
			// check below.
			for(index=first;index<=last;index++)
			{
				if(index >= items.size())
				{
					index = last;
					break;
				}
				MotionLogActivity.MotionLog log = items.get(index);
				// Items that already have a thumbnail are skipped, so a new range only fetches
				// what is missing.
				if(log.thumb == null)
				{
					log.thumb = loadImageData(log.url);
					if(log.thumb != null)
					{
						handler.sendEmptyMessage(100);
					}
				}
			}
			// Clears the adapter's reference to this loader, unless a newer one has taken it, so
			// that startLoadImage can tell no loader is running.
			if(thread == this)
				thread = null;
		}
	}

	public void startLoadImage(int first, int last) {
		if(thread != null)
		{
			// The old loader stops at its next loop step: its index jumps past the end, so it
			// exits after the download it is in.
			thread.index = items.size();
		}
		thread = new ImageLoadThread(first, last);
		thread.start();
	}
	
}
