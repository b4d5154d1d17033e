/*
 * Lists a camera's motion-log folders, each with a thumbnail URL, and lets the user open one,
 * delete all logs, or reload the list. Every network step goes through a PLHttpRequest from API
 * with this activity as listener. The result and error callbacks tell requests apart by apiTag,
 * dismiss the shared mProgress dialog and update items. The adapter is then told to load
 * thumbnails for the visible range tracked by the scroll listener. The camera index from the
 * "index" extra is passed to every request and screen opened from here.
 */
package kr.co.galmenia.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renratec.galmeniaLite.R;

import java.util.ArrayList;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.xmlParser.ParserItemLogList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class MotionLogActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PLHttpRequest.OnPLHttpRequestListener {
	/**
	 * One list row: the folder name, which also identifies the log, and the thumbnail URL built
	 * from the log server address.
	 */
	public class MotionLog {
		public String MotionLogDate;
		public String url;
		public Bitmap thumb;
	}

	ProgressDialog mProgress;

	MotionLogListAdapter adapter;

	int mCurrendCamIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motionlog_edit_layout);
		hiddenToolBar();
		hiddenAdView();

		setTitle(getString(R.string.motion_login));

		mCurrendCamIndex = this.getIntent().getIntExtra("index", 0);

		setTitleLeftButton(R.drawable.top_back_btn, this);
		setTitleRightButton(R.drawable.top_delete_btn, this);

		listView = (ListView) findViewById(R.id.listview);
		items = new ArrayList<MotionLog>();
		adapter = new MotionLogListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The log server address is read once here and reused for every thumbnail URL built in
		// PLHttpRequestResult.
		sessIP = API.getLogIPORT(mCurrendCamIndex);

		PLHttpRequest request = API.logList(mCtx, mCurrendCamIndex);
		// The dialog stays up until a result or failure callback dismisses it.
		mProgress = ProgressDialog.show(this, "",
				getString(R.string.motion_list_wait));
		request.setOnPLHttpRequestListener(this);
		request.start();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Thumbnails load only once scrolling stops, for the range last reported by
				// onScroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.startLoadImage(firstListItem, lastListItem);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstListItem = firstVisibleItem;
				// The end is exclusive: first item 3 with 7 visible gives the range 3 to 10.
				lastListItem = firstListItem + visibleItemCount;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			// Leaves this screen and opens the live stream for the same camera.
			finish();

			Intent liveIntent = new Intent(MotionLogActivity.this,
					LiveStreamActivity.class);
			liveIntent.putExtra("index", mCurrendCamIndex);
			startActivity(liveIntent);

			break;

		case R.id.btnTitleRight:

			new AlertDialog.Builder(MotionLogActivity.this)
					.setItems(
							new String[] {
									getString(R.string.motion_log_all_delete),
									getString(R.string.motion_all_refresh) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										dialog.dismiss();
										mProgress = ProgressDialog
												.show(MotionLogActivity.this,
														"",
														getString(R.string.motion_deleting));
										PLHttpRequest request = API
												.settingDeleteLogALL(
														MotionLogActivity.this,
														mCurrendCamIndex);
										request.setOnPLHttpRequestListener(MotionLogActivity.this);
										request.start();

									} else {
										// Called with the old item count and 0 before the list is
										// emptied and fetched again.
										adapter.startLoadImage(items.size(), 0);
										items.clear();
										mProgress = ProgressDialog
												.show(MotionLogActivity.this,
														"",
														getString(R.string.motion_list_wait));
										PLHttpRequest request = API.logList(
												mCtx, mCurrendCamIndex);
										request.setOnPLHttpRequestListener(MotionLogActivity.this);
										request.start();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel), null).show();

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MotionLog obj = adapter.getItem(position);

		Intent intent = new Intent(this, MotionLogDetailActivity.class);
		intent.putExtra("index", mCurrendCamIndex);
		intent.putExtra("FolderName", obj.MotionLogDate);

		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen reporting success triggers a full reload of the list.
		if (resultCode == RESULT_OK) {
			adapter.startLoadImage(items.size(), 0);
			items.clear();
			mProgress = ProgressDialog.show(this, "",
					getString(R.string.motion_list_wait));
			PLHttpRequest request = API.logList(mCtx, mCurrendCamIndex);
			request.setOnPLHttpRequestListener(this);
			request.start();
		}
	}

	@Override
	public void PLHttpRequestBeginStart(PLHttpRequest request) {

	}

	@Override
	public void PLHttpRequestError(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	@Override
	public void PLHttpRequestNotConnection(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	@Override
	public void PLHttpRequestResponseError(PLHttpRequest request, int httpcode) {
		// tag 16: log list request
		if (request.apiTag == 16) {
			// A 404 on the list request means there are no logs, so it gets its own message
			// instead of the generic failure alert.
			if (httpcode == HttpStatus.SC_NOT_FOUND) {
				mProgress.dismiss();
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.motion_log_empty))
						.setNeutralButton(getString(R.string.alert_confirm),
								null).show();
			} else {
				failRequest(request.apiTag);
			}
		} else {
			failRequest(request.apiTag);
		}
	}

	@Override
	public void PLHttpRequestResult(PLHttpRequest request, HttpResponse result) {
		// tag 16: log list request, tag 8: delete all logs request
		if (request.apiTag == 16) {
			mProgress.dismiss();
			ParserItemLogList logList = (ParserItemLogList) request.parserItem;
			// Appends to items; each reload path clears the list first, so a reload does not
			// duplicate rows.
			for (int i = 0; i < logList.list.size(); i++) {
				MotionLog log = new MotionLog();

				log.MotionLogDate = logList.list.get(i).folderName;
				log.url = API.getlogImageURL(sessIP,
						logList.list.get(i).folderName, mCurrendCamIndex,
						logList.list.get(i).thumbnailImageName);

				items.add(log);
			}
			adapter.notifyDataSetChanged();
			// If the last scroll report had no visible rows (range 0 to 0), the first ten rows get
			// thumbnails instead.
			if (lastListItem == 0)
				lastListItem = 10;
			adapter.startLoadImage(firstListItem, lastListItem);
		} else if (request.apiTag == 8) {
			mProgress.dismiss();
			// After all logs are deleted on the server, the list is emptied locally without
			// fetching it again.
			items.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void PLHttpRequestTimeout(PLHttpRequest request) {
		failRequest(request.apiTag);
	}

	/**
	 * Shared by every failure callback: closes the progress dialog and shows one generic failure
	 * message whatever the tag.
	 */
	public void failRequest(int apiTag) {
		mProgress.dismiss();

		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.motion_request_fail))
				.setNeutralButton(getString(R.string.alert_confirm), null)
				.show();
	}

	ListView listView;
	ArrayList<MotionLog> items;

	String sessIP = null;

	/**
	 * Visible range for thumbnail loading, kept current by onScroll; it is 0 to 10 before any
	 * scroll.
	 */
	int firstListItem = 0;
	int lastListItem = 10;

}
