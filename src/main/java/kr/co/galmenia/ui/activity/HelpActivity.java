/*
 * Shows the help layout under the help title, on top of what BaseActivity sets up.
 */
package kr.co.galmenia.ui.activity;

import android.os.Bundle;

import com.renratec.galmeniaLite.R;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		setTitle(getString(R.string.help_title));
	}
}
