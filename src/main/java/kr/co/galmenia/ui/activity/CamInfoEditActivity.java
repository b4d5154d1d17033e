/*
 * Shows one camera's place, inner IP and outer IP from the session list, and stores a free-text
 * address for it. The address lives in a private preferences file keyed by the camera's cntid, so
 * it persists across sessions. The left title button closes the screen and the right one saves the
 * address.
 */
package kr.co.galmenia.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renratec.galmeniaLite.R;

import kr.co.galmenia.httprequest.API;
import kr.co.galmenia.util.Log;
import kr.co.galmenia.xmlParser.ParserItemLogin;

public class CamInfoEditActivity extends BaseActivity {

	TextView	edit_name_tv, edit_innerIp_tv, edit_outterIp_tv;
	EditText	address_etext;
	String		cntId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caminfo_edit_layout);
		setTitle(getResources().getString(R.string.caminfo_title));

		setTitleLeftButton(R.drawable.back_btn, this);
		setTitleRightButton(R.drawable.save_btn, this);
		hiddenToolBar();

		hiddenAdView();

		initialize();
	}

	public void initialize() {
		edit_name_tv = (TextView) findViewById(R.id.edit_name_tv);
		edit_innerIp_tv = (TextView) findViewById(R.id.edit_inner_ip_tv);
		edit_outterIp_tv = (TextView) findViewById(R.id.edit_outter_ip_tv);
		address_etext = (EditText) findViewById(R.id.address_etext);

		// itemIndex comes from CamEditActivity's long-press menu. It assumes API.loginSession is
		// set and the index is still within camList.
		int itemIndex = getIntent().getExtras().getInt("itemIndex");

		ParserItemLogin.camItem camItem = API.loginSession.camList.get(itemIndex);

		Log.i("ii", "itemIndex=" + itemIndex);
		cntId = camItem.cntid;

		// An address is looked up under cntid, so it follows the camera rather than its list
		// position.
		if (getSavedAddress() != null) {
			address_etext.setText(getSavedAddress());

		}

		edit_name_tv.setText(camItem.place);
		edit_innerIp_tv.setText(camItem.inip);
		edit_outterIp_tv.setText(camItem.exip);

	}

	public void saveCamInfo() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.btnTitleRight:
			saveAddress();
			break;
		}
	}

	

	public String getSavedAddress() {
		SharedPreferences pref = getSharedPreferences("address.pref", MODE_PRIVATE);
		return pref.getString(cntId, null);
	}

	public void saveAddress() {
		SharedPreferences pref = getSharedPreferences("address.pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		String value = address_etext.getText().toString();
		// getText().toString() is never null, so a cleared field saves an empty string rather than
		// removing the key.
		if (value != null) {
			editor.putString(cntId, value);
			// commit writes synchronously before the confirmation toast appears.
			editor.commit();

			Toast toast = Toast.makeText(CamInfoEditActivity.this, R.string.motion_log_save_complete,
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

}
