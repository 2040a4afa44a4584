/*
 * A manual run, not a check of results. Apart from the launcher lookup it asserts nothing and
 * works on whatever rows the server already holds, since it loads none. Each wait goes through
 * Device.waitFor, so a step that never finishes leads to the next print rather than a failure.
 */
package ellefen.luff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the phone would (mvn -q test -Dtest=Launcher, after server/start): opens the
 * launcher activity, prints the loading screen, presses a dialog's button, taps the image and
 * prints the list screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		// Checks that the manifest's launcher intent resolves to LoadingActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ellefen.luff");
		assertEquals(LoadingActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);
		LoadingActivity loading = Device.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when the launch showed no dialog at all, for example outside the EU with rows
		// loaded.
		if (dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			// BUTTON_NEUTRAL is -3 and BUTTON_POSITIVE is -1, so the loop visits the neutral,
			// negative and positive buttons in that order.
			for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
				Button button = dialog.getButton(which);
				// Buttons that were never set have empty text and are skipped.
				if (button.getText().length() > 0) {
					System.out.println("Pressed: " + button.getText());
					button.performClick();
				}
			}
			Device.waitFor(() -> !dialog.isShowing());
		}
		System.out.println("Loading screen: " + ((TextView) loading.findViewById(R.id.loading_text)).getText());
		loading.findViewById(R.id.loading_image).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still returns it. The wait allows time for a splash ad to close.
		Device.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		// Null if nothing started within the wait, for example when the error dialog closed the
		// screen.
		if (next != null) {
			ListView list = Robolectric.buildActivity(ListActivity.class, next).setup().get().getListView();
			System.out.println("List screen:");
			for (int i = 0; i < list.getCount(); i++)
				System.out.println("  " + list.getItemAtPosition(i));
		}
	}
}
