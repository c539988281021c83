/*
 * Opens ActivitySettings the way the menu does: the main board is built from the splash's intent,
 * the settings menu item is clicked, and the intent that click starts launches the settings. The
 * main activity is paused and stopped, as it is when it goes to the background. A test can then
 * restart and resume it to see how a setting reaches the board. Stored values are read back
 * through a SettingsStore over the settings activity.
 */
package com.draretix.wjchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The controller, and not the activity itself, is kept so that the tests can drive main's
	 * lifecycle later.
	 */
	private ActivityController<ActivityMain> main;
	private ActivitySettings settings;
	private SettingsStore prefs;

	/** Opens the settings as the main screen's menu does. */
	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(ActivityMain.class, AppLauncher.runSplash(AppLauncher.startSplash())).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
		prefs = new SettingsStore(settings);
	}

	/** Taps the view that shows the string. */
	private void click(int string) {
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText finds every view showing the string, and the first one is tapped. With
		// no match, get(0) throws.
		settings.getWindow().getDecorView().findViewsWithText(views, settings.getString(string), View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	@Test
	public void themesAreStoredCheckedAndShownOnTheBoard() {
		settings.findViewById(R.id.radioButtonTheme2).performClick();
		settings.findViewById(R.id.radioButtonBoard1).performClick();
		assertEquals(2, (int) prefs.getInt("PREF_CHESS_SET_THEME", 0));
		assertEquals(1, (int) prefs.getInt("PREF_CHESS_BOARD_THEME", 0));
		assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonBoard1)).isChecked());
		assertFalse(((RadioButton) settings.findViewById(R.id.radioButtonBoard0)).isChecked());
		main.restart().resume();
		TextView a1 = AppLauncher.square(main.get(), "a1");
		// a1 is a dark square holding a White piece at the start, so it shows board 1's dark color
		// with set 2's White text color.
		assertEquals(settings.getResources().getColor(R.color.board1_dark), ((ColorDrawable) a1.getBackground()).getColor());
		assertEquals(settings.getResources().getColor(R.color.set2_white), a1.getCurrentTextColor());
	}

	@Test
	public void theSoundBoxTurnsSoundOffAtOnce() throws Exception {
		// A single click turns sound off, so the box starts checked.
		settings.findViewById(R.id.checkBoxJouerSons).performClick();
		// Clearing the record first means that only sounds played after this point count.
		ActivityMainTest.sounds().clearPlayed();
		main.restart().resume();
		AppLauncher.tap(main.get(), "e2 e4");
		assertFalse(ActivityMainTest.sounds().wasResourcePlayed(R.raw.move));
	}

	@Test
	public void theThinkingBoxIsStored() {
		settings.findViewById(R.id.checkBoxAffPVInfos).performClick();
		assertTrue(prefs.getBoolean("SHOW_THINKING", false));
	}

	@Test
	public void aLevelPickedIsStoredShownAndSearchedAt() {
		// The depth before the change, for comparison below.
		int depth = main.get().board.getMaxDepth();
		((View) settings.findViewById(R.id.textViewForceSummary).getParent()).performClick();
		// Item 4 of the level dialog stores GAME_LEVEL 4.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(4, (int) prefs.getInt("GAME_LEVEL", 0));
		assertEquals(settings.getResources().getStringArray(R.array.string_array_niveau)[4],
				((TextView) settings.findViewById(R.id.textViewForceSummary)).getText().toString());
		// main has not been restarted here, yet its board already searches deeper, so a level
		// choice reaches the board at once.
		assertTrue(main.get().board.getMaxDepth() > depth);
	}

	@Test
	public void contactShareAndRateStartTheirIntents() {
		click(R.string.contactez_nous);
		// Contact opens a chooser that wraps the mail intent in EXTRA_INTENT. The scheme-specific
		// part of its mailto URI is the address alone.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(settings.getString(R.string.app_mail), mail.getData().getSchemeSpecificPart());
		click(R.string.partager_app);
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getString(R.string.share_sujet)));
		click(R.string.noter_app);
		// Rate starts the market intent directly, with no chooser around it.
		assertEquals("market://details?id=com.draretix.wjchess", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void theAboutTextHoldsTheVersion() {
		assertEquals("WJChess v.1.0", ((TextView) settings.findViewById(R.id.textViewAProposContent)).getText().toString());
	}
}
