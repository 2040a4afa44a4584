// Stand-in for Google Analytics' HitBuilders (not served here): builds a screen view hit.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return Collections.singletonMap("&t", "screenview");
		}
	}
}
