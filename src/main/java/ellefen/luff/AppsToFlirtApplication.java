/*
 * Sets up process-wide state when Android creates the app. It stores itself for getInstance, which
 * returns null until onCreate has run, and initializes Parse once with the app ID and server taken
 * from string resources.
 */
package ellefen.luff;

import android.app.Application;

import com.parse.Parse;

public class AppsToFlirtApplication extends Application {

	private static AppsToFlirtApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The server URL comes from the parse_server_url string resource.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	public static AppsToFlirtApplication getInstance() {
		return instance;
	}

	public Tagger getmTagManager() {
		return Tagger.getInstance(this);
	}
}
