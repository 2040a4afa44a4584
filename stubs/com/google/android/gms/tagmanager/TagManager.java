// Stand-in for Google Tag Manager (not served here): hands out one DataLayer.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

	private static TagManager instance;
	private final DataLayer dataLayer = new DataLayer();

	public static TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
