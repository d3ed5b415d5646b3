/*
 * Lets the user pick a player type for each of the four colours with spinners and then starts the
 * game. onCreate gives each spinner its own adapter over the player_types array and an instance of
 * the inner listener. That listener writes the chosen index and label into this activity's fields.
 * The start button reads those index fields when clicked and passes them to MainActivity as intent
 * extras, so these fields are the state shared between the spinners and the launch. A settings
 * button and an About item in the options menu open other activities.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class StartActivity extends Activity {
    public String TAG = "StartActivity";

    Spinner blueSpinner;
    Spinner redSpinner;
    Spinner greenSpinner;
    Spinner yellowSpinner;

    Button startButton;
    Button settingsButton;

    protected String mBlueSelection;
    protected String mRedSelection;
    protected String mGreenSelection;
    protected String mYellowSelection;

    protected ArrayAdapter<CharSequence> mBlueAdapter;
    protected ArrayAdapter<CharSequence> mRedAdapter;
    protected ArrayAdapter<CharSequence> mGreenAdapter;
    protected ArrayAdapter<CharSequence> mYellowAdapter;

    /**
     * Spinner indices chosen for each colour. They start at 0 and are changed only by the
     * listener's onItemSelected, then read by the start button and, for red, by onResume.
     */
    protected int mBluePos;
    protected int mRedPos;
    protected int mYellowPos;
    protected int mGreenPos;

    public static final int RED_DEFAULT_PLAYER = 0;
    public static final int BLUE_DEFAULT_PLAYER = 1;
    public static final int GREEN_DEFAULT_PLAYER = 1;
    public static final int YELLOW_DEFAULT_PLAYER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        startButton = (Button)findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the raw adapter positions, not the labels held in the selection
                // fields. For example, if red is index 0 and the other three are index 2, the
                // check below passes and the game starts; if all four are at 2, the click does
                // nothing.
                Intent i = new Intent(StartActivity.this, MainActivity.class);
                i.putExtra("bluePlayer", mBluePos);
                i.putExtra("redPlayer", mRedPos);
                i.putExtra("yellowPlayer", mYellowPos);
                i.putExtra("greenPlayer", mGreenPos);

                // Only start a game if at least one player slot is not position 2
                if((mBluePos != 2)
                        || (mRedPos != 2)
                        || (mYellowPos != 2)
                        || (mGreenPos != 2)
                        ) {
                    startActivity(i);
                }
            }
        });

        settingsButton = (Button)findViewById(R.id.buttonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StartActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        blueSpinner = (Spinner)findViewById(R.id.blue_spinner);
        redSpinner = (Spinner)findViewById(R.id.red_spinner);
        greenSpinner = (Spinner)findViewById(R.id.green_spinner);
        yellowSpinner = (Spinner)findViewById(R.id.yellow_spinner);

        // Each spinner gets its own adapter built from the same player_types array and row layout,
        // so all four offer the same choices and a given position maps to the same label on every
        // spinner.
        mBlueAdapter = ArrayAdapter.createFromResource(this, R.array.player_types,R.layout.my_spinner);
        mGreenAdapter = ArrayAdapter.createFromResource(this, R.array.player_types,R.layout.my_spinner);
        mRedAdapter = ArrayAdapter.createFromResource(this, R.array.player_types,R.layout.my_spinner);
        mYellowAdapter = ArrayAdapter.createFromResource(this, R.array.player_types,R.layout.my_spinner);

        blueSpinner.setAdapter(mBlueAdapter);
        greenSpinner.setAdapter(mGreenAdapter);
        redSpinner.setAdapter(mRedAdapter);
        yellowSpinner.setAdapter(mYellowAdapter);

        // One listener class serves all four spinners; it tells them apart by the parent view's
        // id, not by the adapter passed in.
        AdapterView.OnItemSelectedListener blueSpinnerListener = new myOnItemSelectedListener(this,mBlueAdapter);
        AdapterView.OnItemSelectedListener greenSpinnerListener = new myOnItemSelectedListener(this,mGreenAdapter);
        AdapterView.OnItemSelectedListener redSpinnerListener = new myOnItemSelectedListener(this,mRedAdapter);
        AdapterView.OnItemSelectedListener yellowSpinnerListener = new myOnItemSelectedListener(this,mYellowAdapter);

        blueSpinner.setOnItemSelectedListener(blueSpinnerListener);
        greenSpinner.setOnItemSelectedListener(greenSpinnerListener);
        redSpinner.setOnItemSelectedListener(redSpinnerListener);
        yellowSpinner.setOnItemSelectedListener(yellowSpinnerListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        boolean returnval=false;
        // About is handled here and reports the event as consumed; any other item goes to the
        // superclass so default menu handling still applies.
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent i = new Intent(StartActivity.this, About.class);
                startActivity(i);
                returnval = true;
                break;
            default:
                returnval = super.onOptionsItemSelected(item);
        }
        return returnval;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the red spinner is set back to its recorded index here; the other three keep
        // whatever selection their views already hold.
        redSpinner.setSelection(mRedPos);
        redSpinner.invalidate();
    }

    /**
     * As an inner class it writes straight into the enclosing activity's position and selection
     * fields, so the start button sees each change on its next click.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<CharSequence> mLocalAdapter;
        public myOnItemSelectedListener(Activity context, ArrayAdapter<CharSequence> adapter) {
            mLocalContext = context;
            mLocalAdapter =adapter;
        }
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Record the selected position and label for the spinner that changed
            switch(parent.getId()) {
                case R.id.red_spinner:
                    mRedPos = pos;
                    mRedSelection = parent.getItemAtPosition(pos).toString();
                    Log.d(TAG,"Red spinner selection");
                    break;

                case R.id.blue_spinner:
                    mBluePos = pos;
                    mBlueSelection = parent.getItemAtPosition(pos).toString();
                    Log.d(TAG,"Blue spinner selection");
                    break;

                case R.id.green_spinner:
                    mGreenPos = pos;
                    mGreenSelection = parent.getItemAtPosition(pos).toString();
                    Log.d(TAG,"Green spinner selection");
                    break;

                case R.id.yellow_spinner:
                    mYellowPos = pos;
                    mYellowSelection = parent.getItemAtPosition(pos).toString();
                    Log.d(TAG,"Yellow spinner selection");
                    break;

                // Ids other than the four colour spinners are ignored, leaving all stored
                // positions and labels unchanged.
                default:
                    break;
            }
        }

        /**
         * Nothing is reset when a spinner loses its selection, so the last recorded index stays in
         * effect for the start button.
         */
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }
}
