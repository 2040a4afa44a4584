/*
 * Robolectric tests that run the real LoadingActivity against rows written into a local Parse
 * Server through Device. Each test starts from a non-EU time zone, so no cookie notice appears
 * unless a test asks for one. The shadow TelephonyManager sets the SIM country, network country or
 * phone type that the app reads. Results are read back through ListManager and the latest dialog.
 * tearDown destroys Parse, because each test gets a new Application that initializes Parse again.
 */
package ellefen.luff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The app against the local Parse Server (server/start): each test loads its rows, then launches
 * the loading screen as the phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The loading text once the list is ready and no notice stands in the way.
	 */
	private static final String TAP = "Tap the image to see the list";
	/**
	 * Shadow of the application's own TelephonyManager, so values set here are what
	 * LoadingActivity reads.
	 */
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() {
		new Settings();
		// New York is outside the EU, and isEuBySimNetworkOrTimeZone shows this default gives isEU
		// false.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
	}

	@After
	public void tearDown() throws Exception {
		Device.shutDown();
	}

	/** A row of AppEN or AppES with its Link; more holds further fields. */
	private static String row(String name, boolean featured, String more) {
		return "{'Name':'" + name + "','Link':'http://apps.example/" + name + "','featured':" + featured + more + "}";
	}

	/** No Settings row, and these rows in AppEN. */
	private static void load(String rows) throws Exception {
		// Only Settings and AppEN are named, so Device.load purges just those two and leaves AppES
		// as it is.
		Device.load("{'Settings':[],'AppEN':[" + rows + "]}");
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		// Throws if the last launch ended with a dialog and no list.
		for (ParseObject app : ListManager.getInstance().getList())
			names.add(app.getString("Name"));
		return names;
	}

	private static String text(Activity activity) {
		return ((TextView) activity.findViewById(R.id.loading_text)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the intent. It gives null when nothing was started yet, for
	 * instance while a splash ad is still open.
	 */
	private static Intent tap(LoadingActivity activity) {
		activity.findViewById(R.id.loading_image).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void idle() {
		// Runs tasks posted to the main looper, such as the InterstitialAd stub's onAdClosed or a
		// dialog's click handling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startTracksListScreenAndOffersTap() throws Exception {
		load(row("A", true, ",'worldwide':true"));
		LoadingActivity activity = Device.launch();
		// The Tracker stub logs the screen name, a space and the hit, so the first hit sent must
		// carry a screen name beginning with List.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith("List "));
		assertEquals(TAP, text(activity));
	}

	@Test
	public void settingsRowReachesSettings() throws Exception {
		// The row's keys map to fields as follows: SplashAd to showSplashAd, ExitAd to showExitAd,
		// AppiraterLimit to appiraterNumber and AdLimit to adNumber.
		Device.load("{'Settings':[{'SplashAd':true,'ExitAd':true,'AppiraterLimit':3,'AdLimit':4}],'AppEN':["
				+ row("A", false, "") + "]}");
		Device.launch();
		Settings settings = Settings.getInstance();
		assertTrue(settings.showSplashAd && settings.showExitAd);
		assertEquals(3, settings.appiraterNumber);
		assertEquals(4, settings.adNumber);
	}

	@Test
	public void settingsKeepKeysMissingFromTheRow() {
		// Set beforehand so the missing AdLimit key shows that the earlier value survives, rather
		// than being replaced by a default.
		Settings.getInstance().adNumber = 9;
		// Built without the server and passed straight to loadSettings, with no launch.
		ParseObject row = ParseObject.create("Settings");
		row.put("SplashAd", true);
		Settings.getInstance().loadSettings(row);
		assertTrue(Settings.getInstance().showSplashAd);
		assertEquals(9, Settings.getInstance().adNumber);
	}

	@Test
	public void appListPutsFeaturedCountryMatchesFirstByCpiThenTheShuffledRestAndDropsRowsWithoutUsableLink() throws Exception {
		phone.setSimCountryIso("fr");
		Device.load("{'Settings':[],'AppEN':[" + row("A", true, ",'worldwide':true,'CPI':5") + ","
				+ row("B", true, ",'worldwide':true,'CPI':9") + "," + row("C", true, ",'countries':['FR'],'CPI':7") + ","
				+ row("D", true, ",'countries':['DE'],'CPI':8") + "," + row("E", false, "") + "," + row("F", false, "")
				+ ",{'Name':'G','featured':true,'worldwide':true},{'Name':'H','Link':'http://app-link.example/luff',"
				+ "'featured':true,'worldwide':true}," + row("I", true, "") + "],'AppES':[" + row("X", false, "") + "]}");
		Device.launch();
		assertEquals(List.of("B", "C", "A"), names().subList(0, 3));
		assertEquals(Set.of("D", "E", "F"), new HashSet<String>(names().subList(3, names().size())));
		// Under a Spanish default locale, the list comes from AppES only.
		Locale.setDefault(new Locale("es"));
		Device.launch();
		assertEquals(List.of("X"), names());
	}

	@Test
	public void countryMatchesSimOrNetworkIgnoringCaseButNoNetworkOnCdma() throws Exception {
		// C outranks W by CPI (2 against 1), so C leads only while a country of fr is detected;
		// otherwise W leads.
		load(row("W", true, ",'worldwide':true,'CPI':1") + "," + row("C", true, ",'countries':['fr'],'CPI':2"));
		phone.setSimCountryIso("FR");
		Device.launch();
		assertEquals("C", names().get(0));
		// An empty SIM country falls back to the network country.
		phone.setSimCountryIso("");
		phone.setNetworkCountryIso("FR");
		Device.launch();
		assertEquals("C", names().get(0));
		// On CDMA the network country is not used, so with an empty SIM nothing matches and W
		// leads.
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		Device.launch();
		assertEquals("W", names().get(0));
	}

	@Test
	public void nothingLoadedShowsErrorWhoseOkCloses() throws Exception {
		// An empty AppEN makes the load fail, and launch returns once the error dialog appears.
		load("");
		LoadingActivity activity = Device.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.errordialog_message), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dismissal and finish run on the main looper.
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cookieNoticeShowsToEuUsersUntilAcknowledged() throws Exception {
		// Madrid makes isEU true, so the cookie notice appears before the tap text.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		load(row("A", false, ""));
		LoadingActivity activity = Device.launch();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cookies", shadowOf(notice).getTitle());
		assertFalse(TAP.equals(text(activity)));
		// The neutral button acknowledges the notice, and after that the tap text shows.
		notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(TAP, text(activity));
		activity = Device.launch();
		// The second launch shows no new dialog, so the acknowledgment outlasts the activity.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(TAP, text(activity));
	}

	@Test
	public void tapOpensListAtOnceOrAfterTheSplashAdCloses() throws Exception {
		load(row("A", false, ""));
		LoadingActivity activity = Device.launch();
		// With showSplashAd false by default, the tap starts the list at once and finishes the
		// loading screen.
		assertEquals(ListActivity.class.getName(), tap(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		activity = Device.launch();
		// The tap now shows the splash ad. The stub closes it only on the next looper turn, so
		// nothing has started until idle runs.
		Settings.getInstance().showSplashAd = true;
		assertNull(tap(activity));
		idle();
		assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity = Device.launch();
		// showSplashAd is still true, but a fresh InterstitialAd never had loadAd called, so it is
		// not loaded and the tap opens the list at once.
		activity.ad = new InterstitialAd(activity);
		assertNotNull(tap(activity));
	}

	@Test
	public void backClosesAtOnceOrAfterTheExitAdCloses() throws Exception {
		load(row("A", false, ""));
		LoadingActivity activity = Device.launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		activity = Device.launch();
		Settings.getInstance().showExitAd = true;
		// With the exit ad showing, the activity keeps running until idle lets the stub close the
		// ad.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		idle();
		assertTrue(activity.isFinishing());
		activity = Device.launch();
		// An unloaded ad is skipped, so back finishes at once even though showExitAd is true.
		activity.ad = new InterstitialAd(activity);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listScreenShowsNamesAndOpensTheTappedLink() throws Exception {
		load(row("A", false, "") + "," + row("B", false, ""));
		Intent open = tap(Device.launch());
		ListView rows = Robolectric.buildActivity(ListActivity.class, open).setup().get().getListView();
		// The adapter's rows come in the same order as ListManager's list.
		assertEquals(names(), List.of(rows.getItemAtPosition(0), rows.getItemAtPosition(1)));
		rows.performItemClick(null, 1, 1);
		// The link is opened from the ListActivity, and the start is recorded on the application's
		// shadow.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/" + names().get(1), view.getDataString());
	}

	@Test
	public void isEuBySimNetworkOrTimeZone() {
		// A plain Activity serves only as the Context for isEU.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingActivity loading = new LoadingActivity();
		// Default state gives false: no SIM or network country, and a New York time zone.
		assertFalse(loading.isEU(activity));
		phone.setSimCountryIso("es");
		assertTrue(loading.isEU(activity));
		phone.setSimCountryIso("");
		phone.setNetworkCountryIso("fr");
		assertTrue(loading.isEU(activity));
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		// CDMA ignores the network country and the SIM is empty, so only the time zone is left to
		// decide.
		assertFalse(loading.isEU(activity));
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// UTC counts as EU.
		assertTrue(loading.isEU(activity));
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		assertTrue(loading.isEU(activity));
	}
}
