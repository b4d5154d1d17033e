/*
 * Shows the cameras of the current login session in a list and lets the user open a live stream,
 * edit or delete a camera, refresh the list or view the app version. The camera list is taken from
 * API.loginSession. When there is no session, the stored account ID and password are used to log
 * in again. Login and delete requests run asynchronously. Every PLHttpRequest callback comes back
 * to this activity and goes through ApiResult, which uses request.apiTag to decide whether to
 * rebuild the list or remove the pending row. The fields items, adapter, deletePos and progDlg
 * carry state between a user action and its callback. FlashRunnable downloads an installer with a
 * horizontal progress dialog and then opens the system installer.
 */
package kr.co.galmenia.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renratec.galmeniaLite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.httprequest.PLHttpRequest;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.SharedPreferenceUtil;
import kr.co.galmenia.xmlParser.ParserItemLogin;

import org.apache.http.HttpResponse;

/**
 * Implements all three listener interfaces, so one instance handles row taps, long presses and
 * every request callback.
 */
public class CamEditActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PLHttpRequest.OnPLHttpRequestListener {
	ListView							listView;

	/**
	 * Replaced by a new adapter on each successful login. removeCam on this adapter is how a
	 * confirmed delete leaves the list.
	 */
	CamListAdapter						adapter;
	Context								context;
	/**
	 * The same list object as API.loginSession.camList. A removal through the adapter therefore
	 * changes the session list, which CamInfoEditActivity also indexes.
	 */
	ArrayList<ParserItemLogin.camItem>	items;

	/**
	 * Horizontal progress dialog for FlashRunnable's download. It is created in that class's
	 * constructor.
	 */
	ProgressDialog						downDlg;
	/** The row whose delete request is out; it leaves the list when the service confirms. */
	int									deletePos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout is set in onResume rather than in onCreate, so the view, the progress dialog
		// and the list are rebuilt from the session each time the screen comes back.
		setContentView(R.layout.cam_edit_layout);

		Log.i("value1", "OnResume()" + startTab);

		setTitle("galmeNia Lite");

		setTitleLeftButton(R.drawable.top_refresh_btn, this);
		setTitleRightButton(R.drawable.top_info_btn, this);

		listView = (ListView) findViewById(R.id.listview);
		progDlg = new ProgressDlg(context);

		setReciveData();
	}

	ProgressDlg	progDlg;

	@SuppressLint("ShowToast")
	public void setReciveData() {
		if (API.loginSession != null) {
			Log.i("ii", "item Not null");
			items = API.loginSession.camList;

			adapter = new CamListAdapter(CamEditActivity.this, items);

			listView.setAdapter(adapter);

		} else {
			if (SharedPreferenceUtil.getAccountID(context) != null
					&& SharedPreferenceUtil.getAccountPWD(context) != null) {
				Log.i("ii", "seesion Null reqeust API Session");
				// The login answer arrives later in ApiResult, which binds the adapter then. Until
				// that happens the list has no adapter.
				refreshList();
			} else {
				Toast.makeText(CamEditActivity.this, R.string.alert_login_infomation, Toast.LENGTH_LONG).show();
			}

		}

		// The listeners are set in every branch, so taps work once an adapter is bound.
		listView.setOnItemClickListener(CamEditActivity.this);
		listView.setOnItemLongClickListener(CamEditActivity.this);

	}

	/**
	 * pos indexes items. The request sends the stored account ID together with that row's cntid,
	 * and its answer comes back to ApiResult.
	 */
	public void deleteCamInfo(int pos) {
		PLHttpRequest request = API.deleteCamInfo(CamEditActivity.this, SharedPreferenceUtil.getAccountID(mCtx),
				items.get(pos).cntid);
		request.setOnPLHttpRequestListener(CamEditActivity.this);
		request.start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The left title button reloads the list through a fresh login. The right one shows the
		// installed package's versionName.
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			refreshList();
			break;
		case R.id.btnTitleRight:
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			showDlg("galmeNia Lite", "Version " + packageInfo.versionName);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The Lite version only streams over Wi-Fi; on mobile data it offers the full version
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null on devices that have no mobile radio, which is why the next check also
		// tests for null.
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Only a connected or connecting mobile network blocks the stream, even if Wi-Fi is also
		// up. With no network at all, the stream activity still starts.
		if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
			new AlertDialog.Builder(CamEditActivity.this)
					.setTitle(R.string.lite_title)
					.setMessage(R.string.lite_msg_wifi)
					.setPositiveButton(R.string.alert_confirm, null)
					.setNegativeButton(R.string.lite_buy, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://market.android.com/details?id=com.renratec.galmenia"));
							startActivity(intent);
						}
					}).show();
		} else {
			// cam_name carries the camera's cntid, not its place name.
			ParserItemLogin.camItem obj = adapter.getItem(position);

			Intent liveIntent = new Intent(CamEditActivity.this, LiveStreamActivity.class);
			liveIntent.putExtra("index", position);
			liveIntent.putExtra("cam_name", obj.cntid);
			liveIntent.putExtra("inner_ip", obj.inip);
			liveIntent.putExtra("outer_ip", obj.exip);
			startActivity(liveIntent);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
		// The dialog text is the camera's place followed by the delete-prompt string.
		ParserItemLogin.camItem item = adapter.getItem(pos);
		String message = item.place + getResources().getString(R.string.setting_delete_cam);
		new AlertDialog.Builder(CamEditActivity.this).setMessage(message)

		.setPositiveButton(R.string.alert_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progDlg == null) {
					progDlg = new ProgressDlg(context);
				}
				progDlg.show();
				// Recorded before the request goes out, because the callback carries no position.
				// A second delete sent before the first answer arrives overwrites it.
				deletePos = pos;
				deleteCamInfo(pos);
				listView.postInvalidate();
			}
		}).setNeutralButton(R.string.alert_edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CamEditActivity.this, CamInfoEditActivity.class);
				// The position is passed as itemIndex, which CamInfoEditActivity uses directly on
				// API.loginSession.camList.
				intent.putExtra("itemIndex", pos);
				startActivity(intent);
			}
		}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

		// Consumed, so the tap that ends the long press does not open the stream too.
		return true;
	}

	/**
	 * Shows the spinner and sends a fresh login request. A successful answer replaces the list in
	 * ApiResult.
	 */
	public void refreshList() {
		if (progDlg == null) {
			progDlg = new ProgressDlg(context);
		}
		progDlg.show();
		PLHttpRequest request = API.login(context, SharedPreferenceUtil.getAccountID(context),
				SharedPreferenceUtil.getAccountPWD(context));
		request.setOnPLHttpRequestListener(CamEditActivity.this);
		request.start();
	}

	@Override
	public void PLHttpRequestBeginStart(PLHttpRequest request) {
	}

	@Override
	public void PLHttpRequestResult(PLHttpRequest request, HttpResponse response) {
		// Any delivered response counts as success here.
		ApiResult(request, true);
	}

	@Override
	public void PLHttpRequestError(PLHttpRequest request) {
		ApiResult(request, false);
	}

	@Override
	public void PLHttpRequestNotConnection(PLHttpRequest request) {
		// Unlike the other failure callbacks, this one shows a generic network message no matter
		// which request failed.
		progDlg.dismiss();
		Toast.makeText(mCtx, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void PLHttpRequestResponseError(PLHttpRequest request, int responseCode) {
		ApiResult(request, false);
	}

	@Override
	public void PLHttpRequestTimeout(PLHttpRequest request) {
		ApiResult(request, false);
	}

	// apiTag 0 is the login request, 1 the camera delete request
	public void ApiResult(PLHttpRequest request, boolean success) {
		progDlg.dismiss();
		if (success) {
			switch (request.apiTag) {
			case 0:
				// A new adapter is built on the session list rather than the old one updated. The
				// new adapter also starts with an empty thumbnail cache.
				items = API.loginSession.camList;
				adapter = new CamListAdapter(CamEditActivity.this, items);
				listView.setAdapter(adapter);
				listView.postInvalidate();
				break;
			case 1:
				adapter.removeCam(deletePos);
				adapter.notifyDataSetChanged();
				break;
			}
		} else {
			// A failure shows a toast chosen by tag. Any other tag is ignored apart from
			// dismissing the spinner.
			switch (request.apiTag) {
			case 0:
				Toast.makeText(mCtx, R.string.alert_refresh_fail, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mCtx, R.string.alert_delete_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Spinner dialog shown while a request is out. It is dismissed in ApiResult or in
	 * PLHttpRequestNotConnection.
	 */
	public class ProgressDlg extends Dialog {

		public ProgressDlg(Context context) {
			super(context, R.style.transDialog);
			setContentView(R.layout.prog_dlg_layout);
			// A transparent decor view leaves only the layout's content visible over the screen.
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Built on the UI thread, which also shows the progress dialog. run then downloads the file
	 * and, if the download finishes, launches the installer.
	 */
	public class FlashRunnable implements Runnable {

		/** Shows the download's progress; made on the UI thread that starts the download. */
		public FlashRunnable() {
			downDlg = new ProgressDialog(context);
			downDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downDlg.show();
		}

		@Override
		public void run() {
			download_WebLink();
		}

		/** Downloads the Flash Player installer over HTTPS into this app's own external folder */
		public void download_WebLink() {
			URL downUrl;
			try {
				Log.e("DOWNLOAD", "start");

				downUrl = new URL("https://downloads.example/flash/install_flash_player.apk");
				HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.connect();
				Log.e("DOWNLOAD", "Connect");
				File root;
				File file;
				// The file goes to the app-specific external files directory, and installAPK later
				// rebuilds the same path.
				root = getExternalFilesDir(null);
				file = new File(root, "install_flash_player.apk");
				FileOutputStream fileOutput = new FileOutputStream(file);
				Log.e("DOWNLOAD", "fileoutput");
				InputStream inputStream = conn.getInputStream();
				int totalSize = conn.getContentLength();
				// The dialog's maximum is the server-reported length, so progress is counted in
				// bytes.
				downDlg.setMax(totalSize);
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				// read returns -1 at the end of the stream, which ends the loop. Each chunk is
				// written before progress is advanced.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					downDlg.setProgress(downloadedSize);
				}
				fileOutput.close();
				inputStream.close();
				conn.disconnect();

			} catch (MalformedURLException e) {

				e.printStackTrace();
				downDlg.dismiss();
				return;

			} catch (IOException e) {

				e.printStackTrace();
				// No installer for a missing or partial file
				downDlg.dismiss();
				return;
			}
			Log.e("DOWNLOAD", "end");
			Log.e("DOWNLOAD", "InstallAPK Method Called");
			downDlg.dismiss();
			// Reached only when no exception was thrown, so the installer sees a completely
			// written file.
			installAPK();
		}

		/** This Method Install .apk files */
		public void installAPK() {
			Log.e("InstallApk", "Start");

			File root = getExternalFilesDir(null);

			File file = new File(root.getPath() + "/install_flash_player.apk");

			// A file Uri with the package-archive MIME type asks the system package installer to
			// handle the file.
			Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");

			startActivity(promptInstall);

		}
	}
}
