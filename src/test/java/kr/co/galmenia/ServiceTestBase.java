package kr.co.galmenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.renratec.galmeniaLite.R;

import java.io.File;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.ui.activity.BaseActivity;
import kr.co.galmenia.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import host.Host;
import stubs.camera.CameraService;

/**
 * Runs each test against a fresh stand-in camera service, with the app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
	protected CameraService service;
	protected Application app;

	@Before
	public void startService() throws Exception {
		// Static state lasts between tests in the same JVM. Both are cleared so no session or
		// activity history carries over.
		API.loginSession = null;
		BaseActivity.historyTask.clear();
		app = RuntimeEnvironment.getApplication();
		service = new CameraService(new File("stubs/camera-service/data"));
		// Each test gets a fresh service that reads the same data folder.
		service.start();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Stores the account, launches the app and returns the camera list it ends on. */
	protected Activity launchWithAccount(String id, String pwd) throws Exception {
		if (id != null) {
			// The account is stored only when an id is given; otherwise the app starts with none.
			SharedPreferenceUtil.setAccountInfo(app, id, pwd);
		}
		return Host.next(Host.launch(Intro.class));
	}

	/** Opens the settings from the camera list's first tab. */
	protected Activity openSettings(String id, String pwd) throws Exception {
		Activity camList = launchWithAccount(id, pwd);
		camList.findViewById(R.id.btnToolBarItem1).performClick();
		return Host.next(camList);
	}

	/** Taps the camera on the list, on Wi-Fi, and opens its live screen. */
	protected Activity openLive(int position) throws Exception {
		useWifi();
		Activity camList = launchWithAccount("demo", "demo1234");
		// The shadow player prepares only URLs it has media info for. The info given is 60000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API.getRTSPStreamingURL(position)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Laid out first, because a list that has not been laid out has no child views to click.
		ListView list = (ListView) Host.layout(camList).findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(position), position, 0);
		return Host.next(camList);
	}

	/** Puts the phone on Wi-Fi only, as the Lite version needs for the stream. */
	protected void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile is removed so that Wi-Fi is the only network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}
}
