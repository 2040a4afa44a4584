/*
 * Loading screen that records an analytics screen view, starts loading one interstitial ad, then
 * fetches settings and a list of app records from Parse before letting the user tap through to
 * ListActivity. Control runs onCreate, then getParseSettings, then getParseData, then a featured
 * query, then a non-featured query; the merged list goes to ListManager, followed by loadFinished,
 * or showErrorDialog if the list is empty. loadFinished may show a one-time cookie notice to users
 * that isEU flags before showEnterButton enables the tap. The shared field ad serves both the
 * splash and the exit interstitial, chosen by Settings flags read at tap or back time.
 */
package ellefen.luff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LoadingActivity extends Activity implements View.OnClickListener {
	
	/**
	 * One interstitial shared by loadAd, showSplashAd and showExitAd; each show call replaces its
	 * listener.
	 */
	InterstitialAd ad = new InterstitialAd(this);
	/**
	 * Records whose Link equals this value are dropped from the list built in getParseData.
	 */
	private final String APP_URL = "http://app-link.example/luff";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loading);
	    
		/*
		 * Analytics screen view
		 */
		Tracker t = AppsToFlirtApplication.getInstance().getmTagManager().getGaTracker();
    	t.setScreenName("List");
    	t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Loading starts before settings arrive, so it uses the interstitialId Settings holds now;
		// loadSettings never changes that field.
		this.loadAd();
		
		getParseSettings();
	}
	
	/*
	 * ***********************************
	 * ****     PARSE DATA
	 * ***********************************
	 */
	
	private void getParseSettings() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Settings");
		// Only the first returned row is applied.
		query.setLimit(1000);
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> parseList, ParseException e) {
				// On error or an empty result, the Settings defaults stay in place.
				if(e == null && parseList != null && parseList.size() > 0){
					Settings.getInstance().loadSettings(parseList.get(0));
				}
				
				// Runs on every outcome, so the data load never depends on settings succeeding,
				// and the ad flags are settled before the tap is enabled.
				getParseData();
			}
			
		});
	}
	
	private void getParseData(){
		// A Spanish locale reads AppES; any other language reads AppEN.
		String language = Locale.getDefault().getLanguage();
		final String parseTable;
		if(language.equals("es"))
			parseTable = "AppES";
		else
			parseTable = "AppEN";
		
		ParseQuery<ParseObject> queryPrimary = ParseQuery.getQuery(parseTable);
		queryPrimary.setLimit(1000);
		queryPrimary.whereEqualTo("featured", true);
		// Featured rows come back by CPI, highest first, so primary keeps that order.
		queryPrimary.orderByDescending("CPI");
		
		queryPrimary.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(final List<ParseObject> parseList, ParseException e) {
				// The non-featured query runs only after the featured one returns, even on
				// failure, when parseList may be null.
				ParseQuery<ParseObject> querySecondary = ParseQuery.getQuery(parseTable);
				querySecondary.setLimit(1000);
				querySecondary.whereEqualTo("featured", false);
				querySecondary.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> parseSecondaryList, ParseException e) {
						List<ParseObject> primary = new ArrayList<ParseObject>();
						
						// Non-featured rows start the secondary list; featured rows that fail the
						// country check are appended to it.
						List<ParseObject> secondary = parseSecondaryList;
						if(secondary == null)
							secondary = new ArrayList<ParseObject>();
						
						if(parseList != null){
							for (ParseObject parseObject : parseList) {
								// Featured rows with no Link, or linking to APP_URL, are dropped,
								// as are non-worldwide rows without a countries field.
								if(parseObject.has("Link") && !parseObject.getString("Link").equals(APP_URL)){
									if(!parseObject.getBoolean("worldwide")){
										if(parseObject.has("countries")){
											List<String> countries = parseObject.getList("countries");
											if(matchCountry(countries)){
												primary.add(parseObject);
											}else
												secondary.add(parseObject);
										}
									}else
										primary.add(parseObject);
								}
							}
						}
						
						// Example: primary [A, B]; secondary [X, Y, C] shuffles to, say, [Y, C,
						// X], giving [A, B, Y, C, X], so featured matches always lead.
						Collections.shuffle(secondary);
						secondary.addAll(0, primary);
						
						// An empty result leads to the error dialog, which closes the activity.
						if(secondary.size() > 0){
							ListManager.getInstance().loadList(secondary);
							loadFinished();
						} else
							showErrorDialog();
					}
				});
			}
		});
		
	}
	
	/**
	 * Checks whether the SIM or network country is one of the given countries
	 */
	private boolean matchCountry(List<String> countries){
		// Null codes and failures become empty strings so the comparison below never calls
		// equalsIgnoreCase against a null argument.
		String mSimCountryISO = null;
        String mNetworkCountryISO = null;
        
        try
        {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mSimCountryISO = manager.getSimCountryIso();
            if(mSimCountryISO == null)
                mSimCountryISO ="";
        }
        catch(Exception e)
        {
            if(mSimCountryISO == null)
                mSimCountryISO ="";
        }

        try
        {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is read only on phones that are neither CDMA nor without a
            // radio.
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                mNetworkCountryISO = manager.getNetworkCountryIso();
            }
            if(mNetworkCountryISO == null)
                mNetworkCountryISO ="";
        }
        catch(Exception e)
        {
            if(mNetworkCountryISO == null)
                mNetworkCountryISO ="";
        }
        
        // A listed code matches either the SIM or the network code, ignoring case, so "ES" matches
        // "es"; an empty list returns false.
        for (String country : countries) {
			if(country.equalsIgnoreCase(mSimCountryISO) || country.equalsIgnoreCase(mNetworkCountryISO))
				return true;
		}
        
		return false;
	}
	
	/**
	 * Shows the cookie notice to first-time EU users, then the Tap to download button
	 */
	private void loadFinished(){
		// The Parse callback can arrive after the activity has started finishing; no dialog or
		// view change is made then.
		if(isFinishing())return;
		// The notice is not cancelable, so its button is the only way on, and only that button
		// clears the first-open flag.
		if(LoadingActivity.this.isEU(LoadingActivity.this) && ListPreferences.getInstance(LoadingActivity.this).isFirstOpen()){
			TextView tv = new TextView(LoadingActivity.this);
			tv.setPadding(10, 5, 10, 5);
			tv.setText(R.string.cookies_mensaje);
			// Lets links inside the message text be tapped.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			new AlertDialog.Builder(LoadingActivity.this)
			.setTitle("Cookies")
			.setCancelable(false)
			.setView(tv)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setNeutralButton(R.string.cookies_mensaje_cerrar,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListPreferences.getInstance(LoadingActivity.this).setIsFirstOpen(false);
						showEnterButton();
					}
				}).show();
		}else
			showEnterButton();
	}
	
	/**
	 * Show the Tap to download button
	 */
	private void showEnterButton(){
		// The listener is attached only here, so tapping the image does nothing until loading has
		// finished.
		findViewById(R.id.loading_image).setOnClickListener(this);
		((TextView)findViewById(R.id.loading_text)).setText(this.getResources().getString(R.string.tap));
	}
	
	private void showErrorDialog(){
		if(isFinishing())return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.errordialog_message).setTitle(R.string.errordialog_title);
		builder.setPositiveButton(R.string.errordialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				LoadingActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Back and outside taps cannot dismiss the dialog; only OK, which finishes the activity.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_image:
			// With the splash ad enabled and loaded, navigation waits for onAdClosed; otherwise it
			// goes straight to ListActivity.
			if(Settings.getInstance().showSplashAd && ad.isLoaded())
				showSplashAd();
			else{
				Intent intent = new Intent(this, ListActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}
	
	@Override
    public void onBackPressed() {
		// Like the tap path: with the exit ad shown, finish runs only when the ad closes.
		if(Settings.getInstance().showExitAd && ad.isLoaded())
			showExitAd();
		else
			finish();
	}
	
	/*
	 * ********* 	SHOW ADS
	 */
	
	private void loadAd() {
		// The unit ID has to be set before loadAd is called.
		ad.setAdUnitId(Settings.getInstance().interstitialId);
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		
	    ad.loadAd(interstitialRequest);
	}
	
	private void showExitAd(){
		ad.setAdListener(new AdListener() {
	    	@Override
			public void onAdClosed() {
	    		finish();
			}
	   });
	   ad.show();
	}
	
	private void showSplashAd(){
		ad.setAdListener(new AdListener() {
	    	@Override
			public void onAdClosed() {
	    		Intent intent = new Intent(LoadingActivity.this, ListActivity.class);
				startActivity(intent);
				finish();
			}
	   });
	   ad.show();
	}
	
	/**
	 * Returns true if any check hits: SIM country in EUCountry, non-CDMA network country in
	 * EUCountry, a time zone ID of at least ten characters containing "euro", an ID under ten
	 * characters, or an exception in any step. Nothing resets the flag to false. Example:
	 * "europe/madrid" gives true, "america/new_york" adds nothing, "utc" gives true.
	 */
	public boolean isEU(Activity ac) {
		boolean flag = false;
		try {
			TelephonyManager tm=(TelephonyManager)ac.getSystemService(TELEPHONY_SERVICE);
			String s = tm.getSimCountryIso();
			if (s != null && s.length() == 2) {
				if(EUCountry.contains(s.toUpperCase())){
					flag = true;
					Log.i("Union Europea", "is EU User (sim)");
				}
			}
		} catch (Exception e) {
			flag = true;
		}
		try {
			TelephonyManager tm=(TelephonyManager)ac.getSystemService(TELEPHONY_SERVICE);
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				String s = tm.getNetworkCountryIso();
				if (s != null && s.length() == 2) {
					if(EUCountry.contains(s.toUpperCase())){
						flag = true;
						Log.i("Union Europea", "is EU User (network)");
					}
				}
			}
		} catch (Exception e) {
			flag = true;
		}
		try {
			String tz = TimeZone.getDefault().getID().toLowerCase();
			if (tz.length() >= 10) {
				if (tz.contains("euro")) {
					flag = true;
					Log.i("Union Europea", "is EU User (time)");
				}
			} else {
				flag = true;
			}
		} catch (Exception e) {
			flag = true;
		}
		
		if(!flag)
			Log.i("Union Europea", "NOT is EU User!!!!");
		
		return flag;
	}

	/**
	 * Two-letter codes counted as EU for the cookie notice.
	 */
	private enum EUCountry {
		AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL,PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK;

		/**
		 * Compares constant names ignoring case; a value that names no constant returns false.
		 */
		public static boolean contains(String value) {
			for (EUCountry country : EUCountry.values())
				if (country.name().equalsIgnoreCase(value))
					return true;
			return false;
		}
	}
	
}
