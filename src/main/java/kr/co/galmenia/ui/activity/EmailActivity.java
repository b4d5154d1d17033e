/*
 * Shows the email layout as a BaseActivity screen and adds no behaviour of its own.
 */
package kr.co.galmenia.ui.activity;

import android.os.Bundle;

import com.renratec.galmeniaLite.R;

public class EmailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_layout);
	}
}
