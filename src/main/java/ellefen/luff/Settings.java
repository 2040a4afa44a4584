/*
 * Process-wide holder of ad and rating settings whose defaults loadSettings overwrites from a
 * Parse row. getInstance creates an instance lazily.
 */
package ellefen.luff;

import com.parse.ParseObject;

public class Settings {
	
	public boolean showExitAd = false;
	public boolean showSplashAd = false;
	public int appiraterNumber = 0;
	public int adNumber = 0;
	
	public String bannerId = "YOUR_BANNER_AD_UNIT_ID";
	public String interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	protected static Settings instance;

	public Settings(){
		// Any new Settings replaces the shared instance that getInstance returns.
		Settings.instance = this;
	}
	
	public static Settings getInstance(){
		if(instance == null){
			instance = new Settings();
		}
		return instance;
	}
	
	/**
	 * Each key is applied only if present; missing keys keep their current values.
	 */
	public void loadSettings(ParseObject po){
		if(po.has("SplashAd"))
			this.showSplashAd = po.getBoolean("SplashAd");
		if(po.has("ExitAd"))
			this.showExitAd = po.getBoolean("ExitAd");
		if(po.has("AppiraterLimit"))
			this.appiraterNumber = po.getInt("AppiraterLimit");
		if(po.has("AdLimit"))
			this.adNumber = po.getInt("AdLimit");
	}

}
