/*
 * Binds each camera's place, IPs and thumbnail into a list row. A missing thumbnail starts one
 * ImageLoadThread for that position. The thread tries the first capture URL with a 100 ms connect
 * timeout, then the second with 5000 ms, and stores the bitmap in camIcon under the row's
 * position. The handler then calls notifyDataSetChanged on the adapter's looper, and the rebinding
 * getView finds the cached image. threadIdList stops a position from being loaded twice. Because
 * both maps are keyed by position, removeCam clears them.
 */
package kr.co.galmenia.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratec.galmeniaLite.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.xmlParser.ParserItemLogin;

public class CamListAdapter extends BaseAdapter {

	Context								context;
	ArrayList<ParserItemLogin.camItem>	items;
	/**
	 * Holds positions whose loader has started. A position stays here even after its load fails,
	 * so no retry happens until removeCam clears the list.
	 */
	ArrayList<Integer>					threadIdList;

	int									checkBitmapCreatePosition	= 0;

	public CamListAdapter(Context mCtx, ArrayList<ParserItemLogin.camItem> items) {
		this.context = mCtx;
		this.items = items;
		threadIdList = new ArrayList<Integer>();
	}

	/**
	 * items is the caller's list object, so this removal reaches every holder of that list.
	 */
	public void removeCam(int pos) {
		items.remove(pos);
		// Thumbnails are kept by position: the rows below have moved, so they load again.
		camIcon.clear();
		threadIdList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ParserItemLogin.camItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids. Callers work with positions from the click callbacks instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cam_list_row, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);

		name_tv.setText(items.get(position).place);
		// A marquee scrolls only while the view is selected. A repeat limit of -1 makes it repeat
		// indefinitely.
		name_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		name_tv.setSelected(true);
		name_tv.setMarqueeRepeatLimit(-1);

		TextView inner_ip_tv = (TextView) convertView.findViewById(R.id.inner_ip_tv);
		inner_ip_tv.setText(items.get(position).inip);

		TextView outter_ip_tv = (TextView) convertView.findViewById(R.id.outter_ip_tv);
		outter_ip_tv.setText(items.get(position).exip);

		ImageView thumb_imgview = (ImageView) convertView.findViewById(R.id.thumb_imgview);

		// On a cache hit the bitmap is shown. On a miss a placeholder is shown and a loader is
		// started unless one already ran for this position.
		if (camIcon.containsKey(position)) {

			thumb_imgview.setImageBitmap(camIcon.get(position));
			thumb_imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			if (!threadIdList.contains(position)) {
				threadIdList.add(position);
				Log.i("value1", "StartImageLoad Thread" + position);
				new ImageLoadThread(position).start();
			}
			thumb_imgview.setImageResource(R.drawable.thumb_noimage);
			thumb_imgview.setScaleType(ImageView.ScaleType.FIT_XY);

		}
		return convertView;
	}

	/**
	 * Capture Image를 각 IP별로 Local -> GPRS순으로 읽어와서 리스트에 세팅하고 생성한 이미지는
	 * HashMap에 담는다.
	 */
	public class ImageLoadThread extends Thread {
		int	pos;
		/**
		 * Passed into loadImageData as the starting retry count for an unknown content length.
		 */
		int	failCnt	= 0;

		public ImageLoadThread(int pos) {
			this.pos = pos;
		}

		@Override
		public void run() {
			// The URL built with true is tried first, using the 100 ms thumbnail timeout. Success
			// there marks the camera useLocal.
			String url = API.getImageCapturUrl(context, pos, true);
			Bitmap source = loadImageData(url, failCnt, true);
			if (source == null) {
				// Starting at 2 limits the second address to two connects when the length is
				// unknown: 2 retries as 3, and 3 is not below 3, so null is returned. The first
				// address, starting from 0, gets four connects.
				failCnt = 2;
				String outerUrl = API.getImageCapturUrl(context, pos, false);
				source = loadImageData(outerUrl, failCnt, false);
				if (source != null) {
					Log.i("ex_ip", "" + items.get(pos).exip);
					items.get(pos).useLocal = false;
					camIcon.put(pos, source);
					// The handler ignores the message code and only refreshes the list.
					handler.sendEmptyMessage(0x64);
				} else {
					Log.i("ex_ip", "can't connect image");
				}
			} else {
				items.get(pos).useLocal = true;
				camIcon.put(pos, source);

				handler.sendEmptyMessage(0x64);
			}
			checkBitmapCreatePosition = items.size();
		}
	}

	/**
	 * Reads exactly the Content-Length bytes into an array and decodes them at half size. It
	 * returns null on any IOException, including timeouts, or when the length stays unknown after
	 * the retries.
	 */
	private Bitmap loadImageData(String imgStrUrl, int failCnt, boolean isThumb) {
		URL imgUrl = null;
		URLConnection conn = null;
		BufferedInputStream bufis = null;
		int len;
		byte[] data = null;
		try {
			imgUrl = new URL(imgStrUrl);
			conn = imgUrl.openConnection();
			if (isThumb) {
				conn.setConnectTimeout(100);
			} else {
				conn.setConnectTimeout(5000);
			}

			conn.connect();
			len = conn.getContentLength();
			Log.i("ui", len + "");
			// Unknown length: retry until failCnt reaches 3
			if (len < 0)
				if (failCnt < 3) {
					return loadImageData(imgStrUrl, failCnt + 1, isThumb);
				} else {
					return null;
				}
			// The array is sized from the header, so the body is assumed to be no longer than the
			// reported length.
			data = new byte[len];

			InputStream is = conn.getInputStream();

			bufis = new BufferedInputStream(is, len);

			int current = 0, count = 0;
			byte[] buffer = new byte[1024];

			// On the last read count is -1, so the copy loop does nothing and the while loop ends.
			while (count != -1) {
				count = bufis.read(buffer);
				for (int i = 0; i < count; i++) {
					data[current + i] = buffer[i];
				}
				current += count;
			}

			bufis.close();
			is.close();

			Log.i("loadImageData", "" + isThumb);
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Halves each dimension, so a 640x480 capture decodes to 320x240, a quarter of the pixels.
		opts.inSampleSize = 2;

		// decodeByteArray returns null for undecodable data, and run treats that the same as a
		// failed connection.
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/** Written by the loader threads, read on the UI thread. */
	Map<Integer, Bitmap>		camIcon	= Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the adapter. notifyDataSetChanged runs on that thread, not on the loader thread.
	 */
	Handler						handler	= new Handler() {

											@Override
											public void handleMessage(Message msg) {
												notifyDataSetChanged();

												super.handleMessage(msg);
											}
										};
}
