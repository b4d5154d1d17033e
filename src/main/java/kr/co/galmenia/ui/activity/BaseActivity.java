/*
 * Base for the app's screens: it inflates a shared frame with a title bar, content area, bottom
 * toolbar and ad view, and routes subclass setContentView calls into the content area. Static
 * fields, shared by every screen, track the last created activity, the toolbar tab state and a
 * history list of activities that tab navigation finishes in bulk. On creation it also registers a
 * screen on/off receiver, which is unregistered in onDestroy. It also asks the consent SDK for the
 * user's ad consent before loading a banner, personalised or not. Changes to the title text or
 * title buttons resize the title so it stays centered between the buttons.
 */
package kr.co.galmenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renratec.galmeniaLite.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.ScreenState;

public class BaseActivity extends Activity implements View.OnClickListener{
	
	public static final int HANDLERING_NOMAL = 0;
	public static final int HANDLERING_ACT_FINISH = 1;
	/**
	 * The last activity created.
	 */
	public static Context mCtx=null;	
	/**
	 * Both fields are static, so their values carry across every screen; onClick copies startTab
	 * into prevTab after each toolbar tap.
	 */
	public static int prevTab = R.id.btnToolBarItem2;
	public static int startTab = R.id.btnToolBarItem2;
	
	/**
	 * Matched in onCreate against the lowercase simple class name; a class whose name starts with
	 * it resets the history and the start tab.
	 */
	final String INIT_TAB_MAP="intro";
	final String TYPE_TAB_SETUP="setupactivity";	
	final String TYPE_TAB_EDIT_CAMERA="cameditactivity";	
	final String TYPE_TAB_EMAIL="emailactivity";	
	final String TYPE_TAB_HELP="helpactivity";
	RadioButton btnSetup;
	RadioButton btnCamEdit;
	RadioButton btnEmail;
	RadioButton btnHelp;
	ImageView btnTitleLeft;
	ImageView btnTitleRight;
	RelativeLayout contentView;
	LinearLayout toolBar;
	TextView title;
	RelativeLayout titlebar;
	/**
	 * Registered for screen on/off broadcasts in onCreate and unregistered in onDestroy.
	 */
	ScreenState state = new ScreenState();
	/**
	 * Static, so it is shared by every screen; initHistory and the second toolbar tab finish each
	 * entry and then clear the list.
	 */
	public static ArrayList<Activity> historyTask = new ArrayList<Activity>();

	/** Finishes the activity when the back key is pressed on a dialog */
	DialogInterface.OnKeyListener keyActFinishListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning false leaves the key event to the dialog's default handling as well.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				finish();
			return false;
		}
	};

	/** Finishes the activity when a dialog button is clicked */
	DialogInterface.OnClickListener clickActFinishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/** 광고 객체 */
	AdView adview;

	/** AdMob Consent */
	ConsentForm form;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		// Calls Activity's own setContentView for the frame, because the overrides below need
		// contentView, which is only found after this. Subclasses must therefore call
		// super.onCreate before their own setContentView.
		super.setContentView(R.layout.base_ui_activity);	
		
		// 광고 생성 
		MobileAds.initialize(this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(state, filter);

		mCtx=this;
		titlebar = (RelativeLayout)findViewById(R.id.titlebar);
		contentView = (RelativeLayout)findViewById(R.id.contentView);
		toolBar = (LinearLayout)findViewById(R.id.ToolBar);
		
		title = (TextView)findViewById(R.id.titleString);
		btnTitleLeft = (ImageView)findViewById(R.id.btnTitleLeft);
		btnTitleRight = (ImageView)findViewById(R.id.btnTitleRight);
		
		btnSetup = (RadioButton)findViewById(R.id.btnToolBarItem1);
		btnCamEdit = (RadioButton)findViewById(R.id.btnToolBarItem2);
		btnEmail = (RadioButton)findViewById(R.id.btnToolBarItem3);
		btnHelp = (RadioButton)findViewById(R.id.btnToolBarItem4);
		
		btnSetup.setOnClickListener(this);
		btnCamEdit.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnHelp.setOnClickListener(this);		
		
		
		// For example, a class named IntroActivity gives "introactivity", which matches the
		// prefix.
		String strActName = getClass().getSimpleName().toLowerCase();	

		Log.i("ii",strActName);
		if(strActName.startsWith(INIT_TAB_MAP)){			
			Log.i("ii","History Clear");
			historyTask.clear();
			startTab = R.id.btnToolBarItem2;
		}

		// Consent is requested on every creation; the banner loads only inside the listener, so no
		// ad is requested if the update fails.
		ConsentInformation consentInformation = ConsentInformation.getInstance(mCtx);
		consentInformation.addTestDevice("8B7DA4F619794A4C40719DB56C213B61");

		String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
				if(consentStatus == ConsentStatus.UNKNOWN) {
					// Inside the EEA or an unknown region, non-personalised ads are requested with
					// npa=1.
					if(consentInformation.isRequestLocationInEeaOrUnknown()) {
						URL privacyUrl = null;
						try {
							privacyUrl = new URL("https://policies.google.com/technologies/partner-sites");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

						// The form belongs to this activity, whichever was created since.
						form = new ConsentForm.Builder(BaseActivity.this, privacyUrl)
								.withListener(new ConsentFormListener() {
									@Override
									public void onConsentFormLoaded() {
										// The form loads asynchronously, so it is shown only if
										// the activity is still alive.
										if (!isFinishing())
											form.show();
									}

									@Override
									public void onConsentFormOpened() {
									}

									@Override
									public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
									}

									@Override
									public void onConsentFormError(String errorDescription) {
										Log.d("onConsentFormError", errorDescription);
									}
								})
								.withPersonalizedAdsOption()
								.withNonPersonalizedAdsOption()
								.build();
						form.load();

						// Request non-personalized ads
						Bundle extras = new Bundle();
						extras.putString("npa", "1");


						// The ad view is looked up inside the callback, which may run after
						// onCreate; the ad is requested at once rather than after the form's
						// answer.
						adview = (AdView) findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
								.addNetworkExtrasBundle(AdMobAdapter.class, extras)
								.build();
						adview.loadAd(adRequest);
					} else {
						// Outside the EEA, an unknown status still gets a default request with no
						// npa extra.
						adview = (AdView) findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
								.build();
						adview.loadAd(adRequest);
					}
				} else {
					// The user's choice is known: the ad loads, non-personalised if so chosen.
					AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
					// Only NON_PERSONALIZED adds npa=1; any other known status gets a plain
					// request.
					if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
					}
					adview = (AdView) findViewById(R.id.adView);
					adview.loadAd(builder.build());
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
			}

		});
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(state);
	}
	public void HideTop(){
		titlebar.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {		
		super.onResume();
	}
	@Override
	protected void onPause() {		
		super.onPause();
	}
	/**
	 * Finishes every tracked activity, empties the list and makes the first toolbar tab the start
	 * tab.
	 */
	public void initHistory(){
		for(int i=0;i<historyTask.size();i++){
			historyTask.get(i).finish();
		}
		historyTask.clear();
		startTab = R.id.btnToolBarItem1;
	}
	/**
	 * Replaces whatever the content area held with the inflated layout, sized to fill it;
	 * contentView is null until onCreate has run.
	 */
	public void setContentView(int contentViewLayoutResID){
		contentView.removeAllViews();					
		LayoutInflater inflater = LayoutInflater.from(this);		
        View v = inflater.inflate( contentViewLayoutResID, null);	
        
		contentView.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}	
	public void setContentView(View contentView){		
        this.contentView.removeAllViews();						
		this.contentView.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	/**
	 * Same as setContentView(View): the content area's children are replaced, not appended to.
	 */
	public void addView(View contentView){
		this.contentView.removeAllViews();
		this.contentView.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	public void hiddenToolBar(){
		toolBar.setVisibility(View.GONE);
	}
	
	public void hiddenAdView(){
		findViewById(R.id.adView).setVisibility(View.GONE);
	}
	
	@Override
	public void setTitle(int titleId){
		// Ignored; titles are set with setTitle(String)
	}
	
	@Override
	public void onClick(View v) {
		Log.i("ii","task size="+historyTask.size());
		Log.i("ii","prevTab="+prevTab);
		Log.i("ii","v.getId()="+v.getId());

		// Tapping the tab recorded in prevTab while history holds at most one activity only shows
		// the toast. For example, with prevTab on the second tab and an empty history, tapping the
		// second tab returns here, while tapping the fourth opens help.
		if(historyTask.size()<=1&&prevTab==v.getId()){		
			Log.i("ii","return");
			showCamEditToast();
			return;
		}
		
		switch(v.getId()){
		
		// Opens setup and also shows a dialog over this screen; its negative button opens a store
		// page.
		case R.id.btnToolBarItem1:
			startActivity(new Intent(this, SetUpActivity.class));
			new AlertDialog.Builder(this)
			.setTitle(R.string.lite_title)
			.setMessage(R.string.lite_msg_c2dm)
			.setPositiveButton(R.string.alert_confirm, null)
			.setNegativeButton(R.string.lite_buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("https://market.android.com/details?id=com.renratec.galmenia"));
					startActivity(intent);
				}
			}).show();
		break;
		
		case R.id.btnToolBarItem2:
			showCamEditToast();
			// Finishes every tracked activity before starting the camera edit screen afresh.
			for(int i=0;i<historyTask.size();i++){
				historyTask.get(i).finish();
			}
			historyTask.clear();
			startTab = R.id.btnToolBarItem2;
			startActivity(new Intent(this, CamEditActivity.class));			
			break;
			
		case R.id.btnToolBarItem3:
			// Pick an image; it is shared from onActivityResult
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        intent.setType("image/*");
	        startActivityForResult(intent, 1001);
		
			break;
		case R.id.btnToolBarItem4:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		}
		// prevTab takes startTab rather than the tapped id, so it changes only through the tabs
		// that set startTab.
		prevTab = startTab;
	}
	
	public void showCamEditToast() {
		
		Toast.makeText(this, R.string.setting_edit_item,
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Handles only the image pick started by the third tab (request 1001); other requests, such as
	 * a subclass's, pass through untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK){
            Uri fileUri = data.getData();
            
            Log.d("test", fileUri.getLastPathSegment());
            
            Intent new_intent = new Intent(Intent.ACTION_SEND);
            // An image is sent, with the receiver allowed to read it.
            new_intent.setType("image/*");
            new_intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            new_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            startActivity(new_intent);
        }
    }
	
	/**
	 * The OK button only cancels the dialog.
	 */
	public void showDlg(String title,String msg){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setPositiveButton("OK",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialogInterface,int i){dialogInterface.cancel();}});		
		dlg.show();
	}	
	public void showErrorDialog(String msg,final int Handling){
	}
	
	public void setTitle(String text)
	{
		title.setText(text);		
		// Each change to the title or a title button reruns the width calculation.
		resizeTitleWidth();
	}
		
	public void setTitleLeftButton(int resId,View.OnClickListener event)
	{		
		btnTitleLeft.setBackgroundResource(resId);		
		btnTitleLeft.setOnClickListener(event);	
		resizeTitleWidth();
	}
	public void setTitleRightButton(int resId,View.OnClickListener event)
	{	
		btnTitleRight.setBackgroundResource(resId);
		btnTitleRight.setOnClickListener(event);
		
		resizeTitleWidth();
	}
	
	/**
	 * The title width is the screen width minus the wider button's width twice and 40 px. For
	 * example, a 480 px screen with buttons 60 and 50 px wide gives 480 - (60+40+60) = 320 px and
	 * a left margin of 80. Counting the wider button on both sides keeps the title centered.
	 */
	private void resizeTitleWidth(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;		
		
		int leftWidth = 0;
		if(btnTitleLeft.getBackground()!=null)
			leftWidth = btnTitleLeft.getBackground().getIntrinsicWidth();
		
		int rightWidth = 0;
		if(btnTitleRight.getBackground()!=null)
			rightWidth = btnTitleRight.getBackground().getIntrinsicWidth();
		
		int buttonWidth = Math.max(leftWidth, rightWidth);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - (buttonWidth + 40 + buttonWidth),RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = buttonWidth + 20;
		
		title.setLayoutParams(params);
	}
	
	/**
	 * Shows the toast with the given context rather than this activity.
	 */
	public void showToast(Context ctx,String msg){
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);		
		toast.show();
	}

}
