/*
 * Shows the images of one motion-log folder in a grid and lets the user delete the whole folder.
 * onCreate reads the folder name and camera index from the launching intent and starts a list
 * request. PLHttpRequestResult turns each returned entry into a MotionDetailLog with an image URL,
 * fills items and urls together, and hands thumbnail loading to the adapter. The delete button
 * sends a second request through the same listener, told apart by apiTag. Both requests share
 * mProgress, which each result and failure callback dismisses.
 */
package kr.co.galmenia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratec.galmeniaLite.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.xmlParser.ParserItemLogDetailList;

import org.apache.http.HttpResponse;

public class MotionLogDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PLHttpRequest.OnPLHttpRequestListener {
	/**
	 * Progress dialog of the request in flight. Each new request replaces it, and
	 * PLHttpRequestResult and failRequest both call dismiss on it, so it has to be set before a
	 * request starts.
	 */
	ProgressDialog mProgress;

	String mFolderName = null;
	/**
	 * Camera index from the intent extra "index", 0 when absent. The list request, the image URLs
	 * and the delete request all use it, so they all target the same camera.
	 */
	int mCurrendCamIndex = 0;

	GridView gridView;
	MotionLogDetailListAdapter adapter;
	/**
	 * Filled in step with urls, so a grid position is also an index into urls. The adapter holds
	 * this same list, so adding to it and calling notifyDataSetChanged is enough to show new
	 * cells.
	 */
	ArrayList<MotionDetailLog> items;
	/**
	 * Host and port from API.getLogIPORT, looked up once here and used to build every image URL.
	 */
	String sessIP = null;
	ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motionlog_detail_edit_layout);
		hiddenToolBar();
		hiddenAdView();
		setTitleLeftButton(R.drawable.top_back_btn, this);
		setTitleRightButton(R.drawable.top_delete_btn, this);

		gridView = (GridView)findViewById(R.id.gridview);

		items = new ArrayList<MotionLogDetailActivity.MotionDetailLog>();
		urls = new ArrayList<String>();
		adapter = new MotionLogDetailListAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// The intent must carry FolderName. Requests and URLs use it unchanged, while the title
		// shows it with "_" turned into spaces and "." into colons.
		mFolderName = getIntent().getStringExtra("FolderName");
		mCurrendCamIndex = getIntent().getIntExtra("index", 0);
		sessIP = API.getLogIPORT(mCurrendCamIndex);
		setTitle(mFolderName.replace("_", " ").replace(".", ":"));
		PLHttpRequest req = API.logDetailList(mCtx, mCurrendCamIndex,
				mFolderName);
		req.setOnPLHttpRequestListener(this);
		// Assigned before start() because whichever callback answers the request dismisses
		// mProgress.
		mProgress = ProgressDialog.show(this, "",
				getString(R.string.motion_list_wait));
		req.start();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Leaves without touching the log and reports RESULT_CANCELED to the caller.
		case R.id.btnTitleLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Asks for confirmation first. Only the positive button sends the delete request, and its
		// answer arrives in PLHttpRequestResult or in one of the failure callbacks.
		case R.id.btnTitleRight:
			new AlertDialog.Builder(this)
					.setMessage(mFolderName + getString(R.string.delete_add))
					.setPositiveButton(R.string.delete,
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Replaces mProgress, so the delete result or failure
									// dismisses this dialog.
									mProgress = ProgressDialog.show(
											MotionLogDetailActivity.this,
											"",
											getString(R.string.motion_deleting));
									PLHttpRequest req = API.settingDeleteLog(
											MotionLogDetailActivity.this,
											mCurrendCamIndex, mFolderName);
									req.setOnPLHttpRequestListener(MotionLogDetailActivity.this);
									req.start();
								}
							}).setNegativeButton(R.string.alert_cancel, null)
					.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Passes the whole urls list together with the tapped position. Because items and urls are
		// filled together, pos picks the same entry in both.
		Intent intent = new Intent(this, GHGalleryDetail.class);
		intent.putExtra("position",pos);
		intent.putExtra("FolderName", mFolderName);
		intent.putExtra("list", urls);
		startActivity(intent);
	}

	/**
	 * Downloads Url fully into memory and decodes it at full size. It gives null when the server
	 * reports no content length or an IOException occurs. A body that ends early is still handed
	 * to the decoder.
	 */
	private Bitmap loadImageData(String Url) {
		byte[] imgData = null;

		try {
			URL url = new URL(Url);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();

			int size = conn.getContentLength();
			Log.i("ui", "" + size);

			// The read loop below is bounded by a known length, so without a reported length the
			// download is given up.
			if (size < 0)
				return null;

			int byteread = 0;

			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			byte[] temp = new byte[1024];
			// Each read asks for at most the bytes still missing. For example, size 2500 reads
			// 1024, then 1024, then 452, so nothing past the announced length is taken.
			while (buffer.size() < size
					&& (byteread = bis.read(temp, 0, Math.min(temp.length, size - buffer.size()))) != -1) {
				buffer.write(temp, 0, byteread);
			}
			imgData = buffer.toByteArray();

			bis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// 실행용 이미지 객체를 생성
		return BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
	}

	/**
	 * Fetches the image at the adapter position passed to execute() and shows it full screen in a
	 * dialog with back and save buttons. onPostExecute calls dismiss on mProgress, so mProgress
	 * must already be set.
	 */
	class LoadImg extends AsyncTask<Integer, Void, Bitmap> {
		String mUrl;
		Dialog imageViewDialog;
		Bitmap mBitmap;

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// mUrl is kept because the save button names the saved file after the URL's MD5.
			mUrl = adapter.getItem(params[0]).url;
			return loadImageData(mUrl);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			mBitmap = result;
			imageViewDialog = new Dialog(MotionLogDetailActivity.this, android.R.style.Theme_Black_NoTitleBar);
			View iv = LayoutInflater.from(MotionLogDetailActivity.this).inflate(R.layout.motionlog_save_layout, null);

			((ImageView) iv.findViewById(R.id.btnTitleLeft)).setOnClickListener(topListener);
			((ImageView) iv.findViewById(R.id.btnTitleRight)).setOnClickListener(topListener);
			((TextView) iv.findViewById(R.id.titleString)).setText(mFolderName);
			ImageView img = ((ImageView) iv.findViewById(R.id.imageView));
			// A failed download still opens the dialog, and the bundled sample thumbnail is shown
			// in place of the image.
			if (result == null) {
				img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.motionlog_thumb_sample));
			} else {
				img.setImageBitmap(result);
			}
			imageViewDialog.setContentView(iv);
			imageViewDialog.show();
		}

		View.OnClickListener topListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the viewer. The other button wired to this listener saves mBitmap.
				if (v.getId() == R.id.btnTitleLeft) {
					imageViewDialog.dismiss();
					imageViewDialog = null;
				} else {
					Runnable run = new Runnable() {
						@Override
						public void run() {
							// what 0 is saved, 1 is not (no image was loaded, or it can't be written)
							showSavedPopup.sendEmptyMessage(API.imageSave(MotionLogDetailActivity.this, mBitmap, API.getMd5(mUrl)) ? 0 : 1);
						}
					};
					// The save runs on its own thread and reports through showSavedPopup, so the
					// toast is made on the handler's thread rather than on this one.
					new Thread(run).start();
				}
			};

			// Bound to the looper of the thread that creates this LoadImg. A what of 0 shows the
			// success text, and any other value shows the failure text.
			Handler showSavedPopup = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast.makeText(MotionLogDetailActivity.this, msg.what == 0 ? R.string.motion_log_save_complete
							: R.string.motion_log_save_fail, Toast.LENGTH_LONG).show();
				}
			};
		};
	}

	/**
	 * One grid cell. MotionLogDate is the raw entry from the list response, url is the image
	 * address built from it, and thumb stays null until the adapter's loader fills it.
	 */
	public class MotionDetailLog {
		public String MotionLogDate;
		public Bitmap thumb;
		public String url;
	}

	@Override
	public void PLHttpRequestBeginStart(PLHttpRequest request) {
	}

	/**
	 * Timeouts, lost connections, response errors and general errors all end in failRequest, for
	 * the list request and the delete request alike.
	 */
	@Override
	public void PLHttpRequestError(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	@Override
	public void PLHttpRequestNotConnection(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	@Override
	public void PLHttpRequestResponseError(PLHttpRequest request,
			int responseCode) {
		failRequest(request.apiTag);
	}

	@Override
	public void PLHttpRequestResult(PLHttpRequest request,
			HttpResponse response) {
		// Dismissed first, whichever request this answers.
		mProgress.dismiss();
		// tag 17: log detail list request
		if (request.apiTag == 17) {
			ParserItemLogDetailList logDetailList = (ParserItemLogDetailList) request.parserItem;
			// Each entry becomes one MotionDetailLog and one URL, appended in the same order to
			// keep the two lists aligned.
			for (int i = 0; i < logDetailList.list.size(); i++) {
				MotionDetailLog log = new MotionDetailLog();
				log.MotionLogDate = logDetailList.list.get(i);
				log.url = API.getlogImageURL(sessIP,
						mFolderName, mCurrendCamIndex,
						logDetailList.list.get(i));
				items.add(log);
				urls.add(log.url);
			}
			adapter.notifyDataSetChanged();
			// The loader's last is inclusive. With 5 items it walks 0 to 5 and stops at index 5 on
			// its size check, so every thumbnail is requested.
			adapter.startLoadImage(0, items.size());
		} else {
			// Any other tag is taken as the delete reply. Confirming returns RESULT_OK to the
			// caller and closes this screen.
			new AlertDialog.Builder(this).setMessage(R.string.motion_log_delete_complete)
			.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			}).show();
		}
	}

	@Override
	public void PLHttpRequestTimeout(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	/**
	 * Common failure path. It clears the progress dialog and shows a generic failure alert, and
	 * the screen stays open so the user can go back or try the delete again.
	 */
	public void failRequest(int tag) {
		mProgress.dismiss();
		new AlertDialog.Builder(this).setMessage(R.string.motion_request_fail).setNeutralButton(R.string.alert_confirm, null).show();
	}
}
