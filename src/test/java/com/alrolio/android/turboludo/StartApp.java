/*
 * Runs the app's launcher activity as a test: the package's launch intent names the class,
 * Robolectric builds and shows it with that intent, and after the main looper is idled the title
 * and the view tree are printed to standard output. Nothing is asserted, so it fails only if the
 * launch throws.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Starts the app in Robolectric, its host here, as the launcher would: it resolves the manifest's
 * launcher activity, creates it, runs the main looper and prints what shows.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass fails if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Showing " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Spinner is checked before ViewGroup because a Spinner is itself a ViewGroup; its choices
		// print in order with the selected one bracketed, as in " [Human] Computer" when Human is
		// selected.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder choices = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++)
				choices.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? "]" : "");
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ":" + choices);
		} else if (view instanceof TextView) {
			// Buttons print here too, as they are TextViews; other leaf views print nothing.
			System.out.println(view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
