package ellefen.luff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the phone would (run with mvn -q test -Dtest=Launcher, after server/start):
 * opens the launcher activity, prints the loading screen, taps the image, prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ellefen.luff");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		ListManager.getInstance().loadList(null);
		Activity loading = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		Device.waitFor(() -> ListManager.getInstance().getList() != null || Device.dialogShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			View view = shadowOf(dialog).getView();
			CharSequence text = view instanceof TextView ? ((TextView) view).getText() : shadowOf(dialog).getMessage();
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + text);
			for (int button = AlertDialog.BUTTON_NEUTRAL; button <= AlertDialog.BUTTON_POSITIVE; button++)
				if (dialog.getButton(button).getVisibility() == 0) {
					System.out.println("Pressed: " + dialog.getButton(button).getText());
					dialog.getButton(button).performClick();
				}
			Device.waitFor(() -> !dialog.isShowing());
		}
		System.out.println("Loading screen: " + ((TextView) loading.findViewById(R.id.loading_text)).getText());
		loading.findViewById(R.id.loading_image).performClick();
		Device.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		if (next == null)
			return;
		ListView list = Robolectric.buildActivity(ListActivity.class, next).setup().get().getListView();
		System.out.println("List screen:");
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + list.getItemAtPosition(i));
	}
}
