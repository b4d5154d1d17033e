/*
 * Checks under Robolectric that ConnectivityUtil.isReachableForInternetConnection answers
 * ReachableWifi when the only network is a connected Wi-Fi one and the mobile entry is null, and
 * NotReachable when both networks exist but are disconnected. Each step overwrites the shadow
 * ConnectivityManager's network info for a type, so the second case depends on the first case's
 * state being replaced.
 */
package kr.co.galmenia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityUtilTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Sets the shadow's NetworkInfo for one type so that its detailed and coarse states agree:
	 * both CONNECTED or both DISCONNECTED, with subtype 0 and marked available.
	 */
	private void network(int type, boolean connected) {
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void onlyConnectedNetworksCountAndAMissingRadioIsNone() {
		// A Wi-Fi-only tablet: no mobile radio.
		network(ConnectivityManager.TYPE_WIFI, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(ConnectivityUtil.Reachability.ReachableWifi, ConnectivityUtil.isReachableForInternetConnection(app));

		// Both radios on, neither connected.
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(ConnectivityUtil.Reachability.NotReachable, ConnectivityUtil.isReachableForInternetConnection(app));
	}
}
