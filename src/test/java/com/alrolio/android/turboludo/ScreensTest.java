/*
 * Checks the start screen, settings, rules and about screens under Robolectric by clicking their
 * buttons, spinners, menu items and preference rows, then checking which activity each starts and
 * what text or stored value results. Each test gets a fresh start screen, built by the field
 * initialiser when JUnit creates the test instance.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the settings, the rules and the about screen, used as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Order matches the choices passed to pressStartWith: red, blue, green, yellow.
	 */
	private static final int[] SPINNERS = {R.id.red_spinner, R.id.blue_spinner, R.id.green_spinner, R.id.yellow_spinner};

	private StartActivity startScreen = Robolectric.buildActivity(StartActivity.class).setup().get();

	/**
	 * Sets each spinner's position, idles the looper so the selections take effect before Start is
	 * clicked, and returns the intent Start launched, or null if none.
	 */
	private Intent pressStartWith(int red, int blue, int green, int yellow) {
		int[] choices = {red, blue, green, yellow};
		for (int i = 0; i < SPINNERS.length; i++)
			((Spinner) startScreen.findViewById(SPINNERS[i])).setSelection(choices[i]);
		shadowOf(Looper.getMainLooper()).idle();
		startScreen.findViewById(R.id.buttonStart).performClick();
		return shadowOf(startScreen).getNextStartedActivity();
	}

	private String nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachColoursSpinnerOffersThePlayerTypes() {
		String[] types = startScreen.getResources().getStringArray(R.array.player_types);
		assertArrayEquals(new String[] {"Human", "Computer", "Not playing"}, types);
		for (int id : SPINNERS) {
			Spinner spinner = (Spinner) startScreen.findViewById(id);
			assertEquals(types.length, spinner.getCount());
			for (int i = 0; i < types.length; i++)
				assertEquals(types[i], spinner.getItemAtPosition(i).toString());
		}
	}

	@Test
	public void startOpensTheGameWithTheChosenPlayerTypes() {
		// Positions 1, 0, 2, 1 mean Computer, Human, Not playing, Computer, and each is passed on
		// unchanged as that colour's extra.
		Intent game = pressStartWith(1, 0, 2, 1);
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("redPlayer", -1));
		assertEquals(0, game.getIntExtra("bluePlayer", -1));
		assertEquals(2, game.getIntExtra("greenPlayer", -1));
		assertEquals(1, game.getIntExtra("yellowPlayer", -1));
	}

	@Test
	public void startDoesNothingWithNoPlayer() {
		// All four on Not playing: nothing starts and the start screen stays open.
		assertNull(pressStartWith(2, 2, 2, 2));
		assertFalse(startScreen.isFinishing());
	}

	@Test
	public void settingsButtonOpensTheSettings() {
		startScreen.findViewById(R.id.buttonSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), nextScreen(startScreen));
	}

	@Test
	public void aboutMenuItemOpensAbout() {
		assertTrue(shadowOf(startScreen).clickMenuItem(R.id.action_about));
		assertEquals(About.class.getName(), nextScreen(startScreen));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void eachSettingIsTickedOnAndStoredUnderItsKey() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String[] keys = {"auto_start", "auto_roll", "auto_move", "quick_move", "fast_speed", "ultra_speed"};
		// Row i of the preference list is the i-th key, so the keys must keep the order the
		// settings screen shows; each starts unticked and one tap stores true.
		for (int i = 0; i < keys.length; i++) {
			CheckBoxPreference setting = (CheckBoxPreference) settings.findPreference(keys[i]);
			assertFalse(setting.isChecked());
			settings.getListView().performItemClick(null, i, 0);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(keys[i], false));
		}
	}

	/**
	 * Goes down first children from the content frame to the first TextView: the TextView itself
	 * for About, the ScrollView's child for the rules. A first-child chain with no TextView fails
	 * with a ClassCastException.
	 */
	private static String textShownBy(Class<? extends Activity> screen) {
		View view = Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content);
		while (!(view instanceof TextView))
			view = ((ViewGroup) view).getChildAt(0);
		return ((TextView) view).getText().toString();
	}

	@Test
	public void rulesTellTheRulesTheGamePlays() {
		String rules = textShownBy(RulesActivity.class);
		// Each phrase must appear word for word in the rules text; the phrase is the failure
		// message.
		for (String rule : new String[] {"highest throw starts", "tie throw again", "only on a 1 or a 6", "own colour",
				"exact throw", "sends that piece back home", "six gives the same player another throw", "all four pieces"})
			assertTrue(rule, rules.contains(rule));
	}

	@Test
	public void aboutSaysWhatTheAppIs() {
		assertTrue(textShownBy(About.class).contains("A Ludo game"));
	}
}
