/*
 * Shows the rules text, padded, inside a ScrollView so that text longer than the screen can be
 * scrolled.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The rules of the game as MainActivity plays them.
 */
public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView rulesText = new TextView(this);
		rulesText.setPadding(32, 32, 32, 32);
		rulesText.setText(R.string.rules_text);
		// A ScrollView holds one direct child, here the text itself.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(rulesText);
		setContentView(scrollView);
	}
}
