/*
 * Test helpers shared by AppTest and Launcher. load runs a node script with the JSON on its stdin
 * and fails if the script exits non-zero. launch clears ListManager, builds LoadingActivity and
 * polls the main looper through waitFor until rows or a new dialog show up. shutDown must run
 * after each test that initialized Parse.
 */
package ellefen.luff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.parse.Parse;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the tests and the Launcher: loads rows into the local Parse Server,
 * starts the loading screen and waits for the server's answer on the main looper.
 */
class Device {

	/** Purges each class named in the JSON and adds its rows; single quotes stand for double ones. */
	static void load(String json) throws Exception {
		// inheritIO sends the script's output to the test console, while redirectInput replaces
		// only stdin with a pipe.
		Process node = new ProcessBuilder("node", "server/load.js").inheritIO()
				.redirectInput(ProcessBuilder.Redirect.PIPE).start();
		// Closing the stream ends the script's stdin so it can finish reading before waitFor.
		try (OutputStream in = node.getOutputStream()) {
			// Every single quote turns into a double quote, so no value in the JSON can contain an
			// apostrophe.
			in.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		}
		if (node.waitFor() != 0)
			throw new IllegalStateException("server/load.js failed");
	}

	/** Opens the loading screen and waits until it holds the list or shows a new dialog. */
	static LoadingActivity launch() throws InterruptedException {
		// Remembered so that a dialog left over from an earlier launch does not end the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		// Cleared so that the wait cannot end on rows from a previous launch.
		ListManager.getInstance().loadList(null);
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> ListManager.getInstance().getList() != null || ShadowDialog.getLatestDialog() != before);
		return activity;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds with 30 ms sleeps, roughly 9 seconds. On timeout it returns quietly and
		// leaves the caller's assertions to fail.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(30);
		}
	}

	/**
	 * Parse refuses a second initialize in one JVM, and each test has a new Application. Without
	 * ACCESS_NETWORK_STATE granted, destroy throws once it has dropped the command cache; the
	 * second call then resets the rest.
	 */
	static void shutDown() throws Exception {
		// destroy is reached by reflection through getDeclaredMethod and setAccessible.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		try {
			destroy.invoke(null);
		} catch (InvocationTargetException e) {
			destroy.invoke(null);
		}
	}
}
