/*
 * Shows the app's about text in one padded TextView that is the whole content view.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Says what the app is.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView aboutText = new TextView(this);
		// Padding here is in pixels, not dp.
		aboutText.setPadding(32, 32, 32, 32);
		aboutText.setText(R.string.about_text);
		setContentView(aboutText);
	}
}
