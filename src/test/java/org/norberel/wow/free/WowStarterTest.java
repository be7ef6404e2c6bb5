/*
 * Robolectric tests drive the WowStarter screen through AndroidPart. launcher writes legendShown
 * and username into the saved settings before starting the activity, so each test picks its own
 * starting case, such as an empty name that leads to the profile dialog. Results are read back as
 * the next started intent from the activity's shadow, the latest toast or dialog, and values in
 * WowStarter.gameSettings. Tests that reach the score server call scoreService first; waitFor and
 * post then run the main looper until the answer has been handled.
 */
package org.norberel.wow.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norberel.wow.pro.AndroidPart.launcher;
import static org.norberel.wow.pro.AndroidPart.post;
import static org.norberel.wow.pro.AndroidPart.savedProfile;
import static org.norberel.wow.pro.AndroidPart.scoreService;
import static org.norberel.wow.pro.AndroidPart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norberel.wow.pro.ScoreChecker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WowStarterTest {

	private static String text(WowStarter starter, int id) {
		return ((TextView) starter.findViewById(id)).getText().toString();
	}

	/**
	 * An empty saved user name makes the start button open the profile dialog instead of starting
	 * the game, which the null next intent confirms.
	 */
	private static Dialog openProfileDialog() {
		WowStarter starter = launcher(0, "");
		starter.findViewById(R.id.startNowButton).performClick();
		assertNull(shadowOf(starter).getNextStartedActivity());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fields go in the order of ids: user name, email, password, repeated password. Any further
	 * element, such as a test case's expected toast, is ignored before save is clicked.
	 */
	private static void fillProfile(Dialog dialog, String... fields) {
		int[] ids = { R.id.userNameEdit, R.id.emailEdit, R.id.passwordEdit, R.id.repeatPasswordEdit };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		dialog.findViewById(R.id.saveProfileButton).performClick();
	}

	/**
	 * Takes the next started intent from the shadow, so a second call looks at the one after it.
	 */
	private static void assertGameStarted(WowStarter starter) {
		assertEquals(WowfreeActivity.class.getName(),
				shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns null when the click started nothing.
	 */
	private static Intent started(WowStarter starter, int clickedId) {
		starter.findViewById(clickedId).performClick();
		return shadowOf(starter).getNextStartedActivity();
	}

	@Test
	public void startScreenShowsItsControlsAndTheInstructionsChoice() {
		WowStarter starter = launcher(0, "");
		assertTrue(starter.findViewById(R.id.startNowButton).isShown());
		assertTrue(((CheckBox) starter.findViewById(R.id.showInstructionsCheckbox)).isChecked());
		assertEquals("Twitter", text(starter, R.id.twitterlabel));
		assertEquals("Facebook", text(starter, R.id.facebooklabel));
		assertEquals("Share", text(starter, R.id.sharelabel));
		assertEquals("Get full version", text(starter, R.id.getFullVersion));
		// legendShown 0 shows the instructions box checked, and 1 leaves it unchecked.
		assertFalse(((CheckBox) launcher(1, "").findViewById(R.id.showInstructionsCheckbox)).isChecked());
	}

	@Test
	public void startStoresTheChoiceAndStartsTheGameForAKnownPlayer() {
		// The name "tester" skips the profile dialog. Unchecking the box makes start store
		// legendShown 1, along with usefacebook 0 and showintro 1, and finish the launcher.
		WowStarter starter = launcher(0, "tester");
		((CheckBox) starter.findViewById(R.id.showInstructionsCheckbox)).setChecked(false);
		Intent game = started(starter, R.id.startNowButton);
		assertEquals(WowfreeActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(starter.isFinishing());
		SharedPreferences settings = WowStarter.gameSettings;
		assertEquals(1, settings.getInt("legendShown", -1));
		assertEquals(0, settings.getInt("usefacebook", -1));
		assertEquals(1, settings.getInt("showintro", -1));
	}

	@Test
	public void profileDialogRefusesEmptyFieldsAndDifferentPasswords() {
		Dialog dialog = openProfileDialog();
		// Opening the dialog has stored nothing yet, so legendShown is still the seeded 0.
		assertEquals(0, WowStarter.gameSettings.getInt("legendShown", -1));
		// Each case has one bad field and ends with the toast it must raise. The dialog stays open
		// after every refusal, so the same dialog takes the next case.
		String[][] cases = { { "", "a@b.c", "pw", "pw", "You must specify a user name" },
				{ "ann", "", "pw", "pw", "You must specify an emailaddress" },
				{ "ann", "a@b.c", "", "", "You must specify a password" },
				{ "ann", "a@b.c", "pw", "wp", "Passwords must match!" } };
		for (String[] c : cases) {
			fillProfile(dialog, c);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void savedProfileStoresNameAndIdThenStartsTheGame() throws Exception {
		// The service must run before saving, since the profile is sent to it and the dialog
		// closes only once its answer is handled.
		scoreService();
		Dialog dialog = openProfileDialog();
		WowStarter starter = (WowStarter) WowStarter.gameContext;
		fillProfile(dialog, "ann", "ann@example.org", "secret", "secret");
		waitFor("the profile to be saved", () -> !dialog.isShowing());
		assertEquals("ann", WowStarter.gameSettings.getString("username", ""));
		// A profile id other than the default "0" shows that the service's answer was stored.
		assertFalse(WowStarter.gameSettings.getString("profileid", "0").equals("0"));
		assertGameStarted(starter);
	}

	@Test
	public void userNameOfAnotherPlayerKeepsTheDialogOpen() throws Exception {
		scoreService();
		Dialog dialog = openProfileDialog();
		SharedPreferences settings = WowStarter.gameSettings;
		// The service now keeps a profile named "bob" under the installation id "bob". Clearing
		// the settings then removes that id, name and profile id, so this player asks for a name
		// someone else already has.
		assertTrue(savedProfile("bob"));
		settings.edit().clear().commit();

		fillProfile(dialog, "bob", "me@example.org", "pw", "pw");
		// Tasks run one after another, so once a later check is done the profile answer is in.
		ScoreChecker later = new ScoreChecker();
		// ScoreChecker calls its listener on every answer, so it needs one even though nothing is
		// checked.
		later.completeListener = checker -> { };
		post(later);
		assertTrue(dialog.isShowing());
		assertEquals("", settings.getString("username", ""));
		assertEquals("0", settings.getString("profileid", "0"));
	}

	@Test
	public void backOnTheProfileDialogStartsTheGame() {
		Dialog dialog = openProfileDialog();
		dialog.onBackPressed();
		// Running the main looper lets the work queued by the back press finish before the started
		// intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		WowStarter starter = (WowStarter) WowStarter.gameContext;
		assertGameStarted(starter);
	}

	@Test
	public void getFullVersionOpensTheStoreLink() {
		WowStarter starter = launcher(0, "");
		Intent store = started(starter, R.id.getFullVersion);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(starter.getString(R.string.getfullmarketlink), store.getDataString());
	}

	@Test
	public void twitterAndFacebookLabelsOpenTheirPages() {
		WowStarter starter = launcher(0, "");
		Intent twitter = started(starter, R.id.twitterlabel);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertTrue(twitter.getDataString().startsWith("http://twitter.com/"));
		assertTrue(started(starter, R.id.facebooklabel).getDataString().startsWith("http://www.facebook.com/"));
	}

	@Test
	public void shareOffersTheStoreLinkAsText() {
		WowStarter starter = launcher(0, "");
		Intent chooser = started(starter, R.id.sharelabel);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent itself as its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(starter.getString(R.string.getfullmarketlink), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void installationIdIsMadeOnceAndLanguageComesFromResources() {
		launcher(0, "");
		String id = WowStarter.getUniqueId();
		// The id is 36 characters long, and a second call returns the same text, which is also
		// kept under installationId.
		assertEquals(36, id.length());
		assertEquals(id, WowStarter.getUniqueId());
		assertEquals(id, WowStarter.gameSettings.getString("installationId", ""));
		assertEquals("en", WowStarter.getLanguageName());
	}
}
