/*
 * Shows a swipeable gallery of remote images. The URLs come from the "list" intent extra, the
 * first page from the "position" extra, and the title from the "FolderName" extra. The adapter
 * built in onCreate downloads each page's image into its view as the gallery asks for that page.
 * The right title button downloads the currently shown image again with loadImageData on a worker
 * thread and saves it through API.imageSave. The worker reports back through the showSavedPopup
 * Handler, so the result toast appears on the thread that created the activity.
 */
package kr.co.galmenia.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ghlab.ghgallery.common.GHGallery;
import com.ghlab.ghgallery.common.ImageDownloader;
import com.renratec.galmeniaLite.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.util.Log;

public class GHGalleryDetail extends Activity {
	private GHGallery mGallery;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	String mFolderName=null;
	/**
	 * Touches on the activity go straight to the gallery, and its return value decides whether the
	 * event counts as handled, so mGallery must already be built in onCreate.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGallery.onGalleryTouchEvent(ev);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.motionlog_save_layout);
		// Index of the page shown first; defaults to 0 when the caller passes none.
		int onTouchPosition = getIntent().getIntExtra("position", 0);
		ImageView titleButton = (ImageView)findViewById(R.id.btnTitleLeft);
		// Both title buttons share topListener, which tells them apart by view id.
		titleButton.setOnClickListener(topListener);
		titleButton = (ImageView)findViewById(R.id.btnTitleRight);
		titleButton.setOnClickListener(topListener);
		mFolderName=getIntent().getStringExtra("FolderName");
		TextView mTextView = (TextView)findViewById(R.id.titleString);
		mTextView.setText(mFolderName);
		mGallery = new GHGallery(this, R.id.iv);
		mGallery.setPaddingWidth(5);
		
		// urls must be set before the adapter is built, because the adapter and the save worker
		// both read it by gallery position.
		urls=(ArrayList) this.getIntent().getSerializableExtra("list");
		mGallery.setAdapter(
				new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_list_item_1, urls
						)
						{
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View rtnVal = convertView;
								// Reuses a recycled page view when the gallery offers one and
								// inflates image_detail only otherwise.
								if (rtnVal == null)
									rtnVal = getLayoutInflater().inflate(R.layout.image_detail, parent, false);

								ImageView v = (ImageView) rtnVal.findViewById(R.id.iv);

								imageDownloader.download(urls.get(position), v);

								return rtnVal;
							}
						}
				, onTouchPosition);
		LinearLayout mLayout = new LinearLayout(getApplicationContext());
		mLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The 75-pixel top margin keeps the gallery below the title bar; addContentView lays it
		// over the existing layout instead of replacing it.
		params.setMargins(10, 75, 10, 10);
		params.weight=1;
		mLayout.addView(mGallery, params);
		addContentView(mLayout, params);
	}
	 ArrayList<String> urls;
	View.OnClickListener topListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		if (v.getId() == R.id.btnTitleLeft) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			
			// download the current image and save it off the UI thread
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
		
				// Reads the position when the worker runs, so it saves whichever page is showing
				// at that moment.
				int onTouchPosition = mGallery.getCurrentPosition(); 
				// Each save keeps its own URL and image, so two saves at once don't mix them.
				String url = urls.get(onTouchPosition);
				Bitmap bitmap = loadImageData(url);
				// The file name comes from API.getMd5 of the URL, so saving the same URL twice
				// yields the same name.
				boolean saved = API.imageSave(GHGalleryDetail.this, bitmap, API.getMd5(url));
				// Toasts must be shown on the UI thread, hence the Handler instead of a direct
				// call: what 0 is saved, 1 is not.
				showSavedPopup.sendEmptyMessage(saved ? 0 : 1);
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
		}
	};
	Handler showSavedPopup  = new Handler()
	{@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Toast.makeText(GHGalleryDetail.this, msg.what == 0 ? R.string.motion_log_save_complete : R.string.motion_log_save_fail,Toast.LENGTH_LONG).show();
	}
	};
	/**
	 * Downloads urlStr fully into memory and decodes it. Returns null when the server reports no
	 * content length (getContentLength below 0) or when any IOException occurs.
	 */
	private Bitmap loadImageData(String urlStr) {		
		    URL imageUrl = null;
		    int imageLength;
		 
		    byte[] byteImageData = null;
		
	    try { 
	        imageUrl = new URL(urlStr);
	        URLConnection myConn;
	
	        myConn = imageUrl.openConnection();	        
	        // Only the connect step is bounded, to 5000 ms; reads get no timeout here.
	        myConn.setConnectTimeout(5000);
	        myConn.connect();  
	        
	        imageLength = myConn.getContentLength();  
	        Log.i("ui", imageLength+"");
	        if (imageLength < 0) {
	        	return null;
	        }
	        ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
	        InputStream is = myConn.getInputStream();  
	        BufferedInputStream bis = new BufferedInputStream(is);
	        
	        int bytesRead = 0;
	        int bytesReadSum = 0;
	        
	        byte[] tmpByte = new byte[1024]; 
	        boolean loop = true;
	
	        // Each pass asks for at most the bytes still missing, so a length of 2500 gives reads
	        // of 1024, 1024 and then 452 bytes. A -1 from the stream ends the loop early, and the
	        // bytes read so far are decoded.
	        while(loop && bytesReadSum < imageLength) {
	        	bytesRead = bis.read(tmpByte, 0, Math.min(tmpByte.length, imageLength - bytesReadSum));

	        	if(bytesRead == -1) {
	        		loop = false;
	        	} else {
	        		imageBuffer.write(tmpByte, 0, bytesRead);
		        	
	        		bytesReadSum += bytesRead;
	        	}
	        }
	        byteImageData = imageBuffer.toByteArray();
	        
	        bis.close();
	        is.close();
	    } catch(IOException e) {
	    	e.printStackTrace();
	        return null;
	    }
	    return BitmapFactory.decodeByteArray(byteImageData, 0, byteImageData.length);

}
}
