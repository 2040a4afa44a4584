/*
 * Each getInstance call wraps a fresh object around the same private preferences file named list,
 * so all instances share one flag. apply writes to disk in the background, but the in-memory value
 * changes at once, so a following isFirstOpen already sees it.
 */
package ellefen.luff;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-open flag, kept in SharedPreferences: true until it is cleared.
 */
public class ListPreferences {

	private static final String FIRST_OPEN = "firstOpen";
	private final SharedPreferences preferences;

	private ListPreferences(Context ctx) {
		preferences = ctx.getSharedPreferences("list", Context.MODE_PRIVATE);
	}

	public static ListPreferences getInstance(Context ctx) {
		return new ListPreferences(ctx);
	}

	public boolean isFirstOpen() {
		return preferences.getBoolean(FIRST_OPEN, true);
	}

	public void setIsFirstOpen(boolean isFirstOpen) {
		preferences.edit().putBoolean(FIRST_OPEN, isFirstOpen).apply();
	}
}
