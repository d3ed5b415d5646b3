/*
 * Runs one game of a race board game for up to four colored players on a GridView board, with a
 * dice the player taps or that rolls itself, computer opponents, sounds, and timing taken from
 * shared preferences. onCreate builds the player list from the intent extras and posts
 * gameRunnable, which first hands over to a roll-off or a random pick to choose who starts. After
 * that, gameRunnable works as a flag-driven state machine on the main-thread Handler. throwDice
 * animates a roll and marks the movable pieces, and a board tap or makeComputerMove then calls
 * movePiece. movePiece walks the piece step by step, kicks opponents, records finished players and
 * posts gameRunnable again for the next turn. The players list, currentPlayer and the turn flags
 * are shared fields that all of these callbacks read and change, and every Handler here is created
 * on the main thread.
 */
package com.alrolio.android.turboludo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
	
	String TAG = "Fia.MainActivity";
	GridView board;
	GridView gridBottom;
	GridView gridTop;
	/**
	 * Static so that getDice can hand the same instance to other classes; onCreate replaces it
	 * with a new six-sided Dice each time the activity is created.
	 */
	public static Dice dice;
	private Player currentPlayer;
	Boolean startPlayerChosen = false;
	private int numberOfPlayers;
	private List<Player> players = new ArrayList<Player>();	
	BaseAdapter adapter;
	/**
	 * Set by setMovablePieces after each throw; several movable pieces still on start count as
	 * one, so autoMove and the board tap treat a choice among home pieces as a single option.
	 */
	private int nrOfMovablePieces = 0;
	private Boolean autoRoll = false;
	private Boolean autoMove = false;
	private Boolean quickMove = false;
	private Boolean fastSpeed = false;
	private Boolean ultraSpeed = false;
	private Boolean autoStart = false;
	/**
	 * Starts true so that the first engine pass after the start player is chosen runs
	 * findNextPlayer; throwDice sets it again when nothing can move, and movePiece sets it when a
	 * move ends.
	 */
	Boolean nextPlayersTurn = true;
	/**
	 * Set by throwDice when the roll settles, and cleared when a new turn starts or the roll-off
	 * records a throw; both runnables use it to tell "waiting for a roll" from "rolled".
	 */
	Boolean diceThrown = false;
	String alertMessage = "";
    /**
     * Delays in milliseconds; checkPref resets them to these defaults and sets all four to zero
     * for fast or ultra speed.
     */
    private int timeBetweenSteps = 300;
    private int timeBetweenPlayers = 500;
    private int timeGlowing = 1000;
    private int diceRollingTime = 1000;
    /**
     * Counts players with all four pieces home; findNextPlayer subtracts it from numberOfPlayers
     * to get how many players are still in the players list.
     */
    private int nrOfFinishedPlayers = 0;
    private int nrOfMovableOnStartPosition;
	/**
	 * Becomes true on the first SoundPool load callback; movePiece plays sounds only after that.
	 */
	boolean loaded = false;
    Animation animDiceGlow;
    /**
     * Makes the engine spend one timeGlowing pause on the highlighted pieces before a move may
     * start.
     */
    private boolean movablePiecesGlowing = false;
    private SoundPool soundPool;
    AudioManager audioManager;
    Handler handler = new Handler();
	View myAlertView;
    ImageView diceImage;
    RelativeLayout.LayoutParams pieceParams;
    RelativeLayout.LayoutParams params;
    TextView infoText;
    ImageView playerImage;
    Runnable gameRunnable;
    Runnable startPlayerRunnable;
    Context context;
    Boolean gameRunning;
    private int moveSoundID;
    private int kickSoundID;
    private int goalSoundID;
    private int completeSoundID;
    /**
     * Face shown during the rolling animation; only the face showing when the rolling time ends is
     * stored in the dice.
     */
    public int diceValue;
    GameEngine gameEngine;
    long startThrow;
    /**
     * Shared step counter for movePiece's runnable; only one move runs at a time because every
     * caller clears the movable flags right after starting it.
     */
    int step;
    Boolean nextPlayersStartTurn = false;
    private int screenWidth;
    public static final String SAVED_STATE_PREFS = "com.alrolio.fia.savedstate";
    static final int SETTINGS_REQUEST = 0;
    /**
     * Passed to each Player and matched in findNewPosition to pick that color's path; any other
     * number falls through to the yellow path.
     */
    private static final int RED_PLAYER_NUMBER = 1;
    private static final int BLUE_PLAYER_NUMBER = 2;
    private static final int GREEN_PLAYER_NUMBER = 3;
    private static final int YELLOW_PLAYER_NUMBER = 4;
    /**
     * Raw extras per color; only 0 and 1 add a player, and any other value leaves that color out
     * of the game.
     */
    private int redPlayerValue;
    private int bluePlayerValue;
    private int greenPlayerValue;
    private int yellowPlayerValue;

    ImageView redFinishedPiece1;
    ImageView blueFinishedPiece1;

    public Player getCurrentPlayer() {return currentPlayer;}
    public static Dice getDice() {return dice;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Allows up to ten streams at once on the music stream, the same stream that
		// setVolumeControlStream gives to the volume keys, so the keys control the game sounds.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				loaded = true;
			}
		});
		// The four sample IDs are kept for movePiece; loading is asynchronous, which is why
		// playback waits for the loaded flag.
		moveSoundID = soundPool.load(this, R.raw.move, 1);
		kickSoundID = soundPool.load(this, R.raw.kick, 1);
		goalSoundID = soundPool.load(this, R.raw.fins_success2, 1);
		completeSoundID = soundPool.load(this, R.raw.complete, 1);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		animDiceGlow = AnimationUtils.loadAnimation(this, R.anim.diceglow);
		dice = new Dice(6, getResources());
		setupButtons();
        // Preferences are read before any turn runs, because the engine and throwDice consult the
        // auto flags and delays from their first pass.
        checkPref();

        // Get the players chosen in StartActivity.
		Bundle extras = getIntent().getExtras();
		if(extras !=null) {
            // Players are appended in a fixed red, blue, green, yellow order; that order is the
            // turn order and the index order that findNextPlayer and the roll-off rely on.
            numberOfPlayers = 0;
            redPlayerValue = extras.getInt("redPlayer");
            if(redPlayerValue == 0 || redPlayerValue == 1) {
                numberOfPlayers++;
                players.add(new Player(context, RED_PLAYER_NUMBER, redPlayerValue));
            }
            bluePlayerValue = extras.getInt("bluePlayer");
            if (bluePlayerValue == 0 || bluePlayerValue == 1) {
                numberOfPlayers++;
                players.add(new Player(context, BLUE_PLAYER_NUMBER, bluePlayerValue));
            }
            greenPlayerValue = extras.getInt("greenPlayer");
            if (greenPlayerValue == 0 || greenPlayerValue == 1) {
                numberOfPlayers++;
                players.add(new Player(context, GREEN_PLAYER_NUMBER, greenPlayerValue));
            }
            yellowPlayerValue = extras.getInt("yellowPlayer");
            if (yellowPlayerValue == 0 || yellowPlayerValue == 1) {
                numberOfPlayers++;
                players.add(new Player(context, YELLOW_PLAYER_NUMBER, yellowPlayerValue));
            }
		}
		gridTop = (GridView) findViewById(R.id.gridviewTop);
		gridBottom = (GridView) findViewById(R.id.gridviewBottom);
		board = (GridView) findViewById(R.id.gridview);
		// The strips get their own lists: a player who finishes leaves players, not its strip.
		gridTop.setAdapter(new GridTopAdapter(MainActivity.this, new ArrayList<Player>(players)));
		gridBottom.setAdapter(new GridBottomAdapter(MainActivity.this, new ArrayList<Player>(players)));
		board.setAdapter(new ImageAdapter(this, players));
        // Kept so that movePiece and the alert can call notifyDataSetChanged on the board after
        // pieces change.
        adapter = (BaseAdapter) board.getAdapter();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen width in pixels sizes the dice and turns each player's dice-position
        // fractions into margins.
        screenWidth = display.getWidth();
		board.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap counts only on a human's turn, and only when autoMove will not handle the
                // turn itself, that is when autoMove is off or more than one piece is movable.
                if(currentPlayer.getPlayerType() == "human" && (autoMove==false || nrOfMovablePieces != 1)){
                    for(Piece p : currentPlayer.getPieces()){
                        // Board cell indices and piece positions use one numbering, so a tap moves
                        // the piece standing on the tapped cell if it was marked movable.
                        if(position == p.getPosition() && p.getCanBeMoved()==true){
                            movePiece(p.getPosition(), p, currentPlayer, dice.getDiceNr());
                            // Clearing every flag at once means the rest of this loop, and any
                            // later tap during the animated move, finds nothing movable, so one
                            // throw moves one piece.
                            makeAllPiecesUnmovable();
                            board.invalidateViews();
                        }
                    }
                }
			}
		});

        diceImage = (ImageView) findViewById(R.id.dice);
        // A square one seventh of the screen width, for example 154 px on a 1080 px screen.
        int diceImageWidth = screenWidth/7;
        int diceImageHeight = screenWidth/7;
        params = new RelativeLayout.LayoutParams(diceImageWidth, diceImageHeight);
        diceImage.setLayoutParams(params);

        diceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag is cleared before throwing so that a second tap during the roll starts
                // no second roll; the engine or the roll-off sets it again when a human must roll.
                if(dice.isClickable() == true){
                    dice.setClickable(false);
                    throwDice();
                }
            }
        });


        // Must be true before the first pass, because gameRunnable returns at once while it is
        // false.
        gameRunning = true;
        gameEngine = new GameEngine();
        gameEngine.startAction();
	}

    /**
     * Holds the per-turn state machine. Its constructor builds gameRunnable, whose every pass
     * reads the shared flags, does one step of the turn, and then either reposts itself with a
     * delay or waits for throwDice or movePiece to post it again.
     */
    private class GameEngine {
        /**
         * Stops a second computer move from starting if the engine runs again while movePiece is
         * still animating.
         */
        Boolean moveStarted = false;
        /**
         * Lets the very first findNextPlayer call keep the player chosen by the roll-off or the
         * random pick.
         */
        private boolean firstPlayersTurn = true;

        public GameEngine() {
        	gameRunnable = new Runnable() {
    			public void run() {
                    // onPause and a finished player's alert clear gameRunning; this pass then ends
                    // without reposting, and onResume or Continue game posts the runnable again.
                    if(gameRunning == false){
                        return;
                    }
                    else{
                        Log.d("GameEngine", "dice: " + diceThrown + " nrMovable " + nrOfMovablePieces);
                        if(startPlayerChosen == false){
                            // choseStartPlayer does not repost this runnable; the roll-off or the
                            // random pick posts it once the start player is known.
                            choseStartPlayer();
                        }
                        else{
                            // If whose turn it is is not clear:
                            if(nextPlayersTurn == true) {
                                findNextPlayer();
                                // Resetting all the per-turn flags here is what starts a new turn;
                                // the delayed repost below then runs the branches for the new
                                // player.
                                nextPlayersTurn = false;
                                diceThrown = false;
                                moveStarted = false;
                                movablePiecesGlowing = false;
                                // Without autoRoll a human must tap the dice, so it is made
                                // clickable and starts glowing.
                                if(currentPlayer.getPlayerType() == "human" && autoRoll == false){
                                    dice.setClickable(true);
                                    diceImage.startAnimation(animDiceGlow);
                                }
                                if(ultraSpeed == false){
                                    board.invalidateViews();
                                }
                                handler.postDelayed(this, timeBetweenPlayers);
                            }
                            // If no new player is set to throw:
                            else {
                                // If it's a human's turn:
                                if(currentPlayer.getPlayerType() == "human") {
                                    if(ultraSpeed == false)
                                        board.invalidateViews();
                                    // If the dice isn't thrown and auto roll is on:
                                    if(diceThrown==false && autoRoll==true) {
                                        // With autoRoll the roll starts here; throwDice posts this
                                        // runnable again when the roll ends.
                                        dice.setClickable(false);
                                        throwDice();
                                    }
                                    // If players's turn isn't ended:
                                    else {
                                        // If the movable pieces aren't glowing:
                                        if(movablePiecesGlowing==false) {
                                            // The first pass to reach here sets the glowing flag
                                            // and waits timeGlowing before any move can start on a
                                            // later pass.
                                            movablePiecesGlowing = true;
                                            if(ultraSpeed == false)
                                                board.invalidateViews();
                                            handler.postDelayed(this, timeGlowing);
                                            Log.d("GameEngine", " glowing2 " + movablePiecesGlowing);
                                        }
                                        // If the movable pieces is glowing & players's turn isn't ended:
                                        else if(autoMove==true && nrOfMovablePieces==1) {
                                            // With autoMove and exactly one choice, the engine
                                            // moves for the human; the break stops after the first
                                            // movable piece, which matters when several pieces on
                                            // start were counted as one choice.
                                            int diceNr = dice.getDiceNr();
                                            for (Piece piece : currentPlayer.getPieces()) {
                                                if(piece.getCanBeMoved() == true) {
                                                    movePiece(piece.getPosition(), piece, currentPlayer, diceNr);
                                                    break;
                                                }
                                            }
                                            // Nothing reposts here, because movePiece posts this
                                            // runnable when its last step is done.
                                            makeAllPiecesUnmovable();
                                        }
                                        else if(autoMove==true && nrOfMovablePieces>1){
										    // With several choices autoMove cannot decide, so the
										    // dice face and board are redrawn and the engine waits
										    // for a tap on the board.
										    setDiceImage(dice.getDiceNr());
                                            board.invalidateViews();
                                        }
                                    }
                                }
                                // If it's the computer's turn:
                                else if(currentPlayer.getPlayerType() == "computer") {
                                    // If the dice isn't thrown:
                                    if(diceThrown==false){
                                        // throwDice posts this runnable again once the roll has
                                        // settled.
                                        throwDice();
                                    }
                                    // If players's turn isn't ended:
                                    else {
                                        // If the movable pieces aren't glowing:
                                        if(movablePiecesGlowing==false){
                                            movablePiecesGlowing=true;
                                            if(ultraSpeed==false)
                                                board.invalidateViews();
                                            handler.postDelayed(this, timeGlowing);
                                        }
                                        // If the pieces are glowing & players's turn isn't ended:
                                        else if(moveStarted==false){
                                            // moveStarted is set right after the call so that a
                                            // repeated pass cannot start a second move before
                                            // movePiece finishes.
                                            makeComputerMove(currentPlayer);
                                            moveStarted=true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
    		};
        }


    		/**
    		 * Posts the runnable rather than calling it, so the first pass runs after onCreate has
    		 * returned.
    		 */
    		private void startAction() {
    			handler.post(gameRunnable);
    		}

    		/**
    		 * Picks whose turn it is, keeps the same player after a six, then marks that player as
    		 * dice holder and moves the dice next to them; returns currentPlayer, which stays
    		 * unchanged when players is empty.
    		 */
    		private Player findNextPlayer() {
    			if(players.size() > 0){
    				if(currentPlayer == null && numberOfPlayers > 0){
    					currentPlayer = players.get(0);
    				}
    				else{
                        // Don't change the player if starting:
                        if (firstPlayersTurn == true){
                            // The roll-off or the random pick has already set currentPlayer, so
                            // the first turn goes to that player even if the last roll-off value
                            // was a six.
                            firstPlayersTurn = false;
                        }
                        // Don't change the player if last throw was six, unless the thrower
                        // finished and movePiece handed the turn to the player before it:
    					else if (dice.getDiceNr() == 6 && currentPlayer.isDiceHolder()) {
    					}
    					// Last throw wasn't six so change the player:
    					else {
                            // If current player is player 1:
                            if(currentPlayer == players.get(0)) {
                                // Each branch advances one index and wraps to index 0 at the
                                // number of players still listed; with numberOfPlayers 4 and one
                                // finished, the list holds three, so from index 2 the test 4 - 1 >
                                // 3 fails and index 0 follows.
                                players.get(0).setDiceHolder(false);
                                if (numberOfPlayers - nrOfFinishedPlayers > 1)
                                    currentPlayer = players.get(1);
                                else currentPlayer = players.get(0);
                            }
                            // If current player is player 2:
                            else if(currentPlayer == players.get(1)) {
                                players.get(1).setDiceHolder(false);
                                if (numberOfPlayers - nrOfFinishedPlayers > 2)
                                    currentPlayer = players.get(2);
                                else currentPlayer = players.get(0);
                            }
                            // If current player is player 3:
                            else if(currentPlayer == players.get(2)) {
                                players.get(2).setDiceHolder(false);
                                if (numberOfPlayers - nrOfFinishedPlayers > 3)
                                    currentPlayer = players.get(3);
                                else currentPlayer = players.get(0);
                            }
                            // If current player is player 4:
                            else if(currentPlayer == players.get(3)) {
                                players.get(3).setDiceHolder(false);
                                currentPlayer = players.get(0);
                            }
                            if(ultraSpeed == false)
                                diceImage.invalidate();
    					}
    				}
    				// Every path through this block ends with the chosen player holding the dice,
    				// which the six rule checks on the next call.
    				currentPlayer.setDiceHolder(true);
    			    // Each player's dice position is a fraction of the screen width used for both
    			    // margins; for example, 0.5 on a 1080 px screen gives a 540 px margin.
    			    params.setMargins((int) (currentPlayer.getDicePositionX() * screenWidth), (int) (currentPlayer.getDicePositionY() * screenWidth), 0, 0);

                    // Ultra speed skips moving the dice and redrawing the board; only the dice
                    // invalidate below runs every time.
                    if(ultraSpeed == false)
                        diceImage.setLayoutParams(params);
			        if(ultraSpeed == false)
                        board.invalidateViews();
    				diceImage.invalidate();
    			}
    			return currentPlayer;
    		}


			/**
			 * Picks the movable piece with the highest computeMoveScore and moves it; because the
			 * comparison is strict, ties keep the earlier piece and a movable piece scoring 0 is
			 * never picked. When no piece is picked, only nextPlayersTurn is set.
			 */
			private void makeComputerMove(Player player) {
				Boolean pieceMoved = false;
				Piece bestPieceToMove = null;
				int maxScore = 0;
				
				for (Piece p : player.getPieces()) {
					// A score is computed for every piece, movable or not, but only movable pieces
					// compete.
					int pieceScore = computeMoveScore(player, p);
					if( p.getCanBeMoved() == true && pieceScore > maxScore) {
                        maxScore = pieceScore;
                        bestPieceToMove = p;
						Log.d("makeComputerMove", "score: " + computeMoveScore(player, p));
					}
				}
				if (bestPieceToMove != null && pieceMoved == false) {
					// Follows the same pattern as the board tap: start the animated move, then
					// clear every movable flag.
					movePiece(bestPieceToMove.getPosition(), bestPieceToMove, player, dice.getDiceNr());
					pieceMoved = true;
					makeAllPiecesUnmovable();
				} 
				if (pieceMoved == false){
		              nextPlayersTurn = true;
				}
			}

			/**
			 * Adds 25 for leaving a start position, the piece's points, and 30 if it would land on
			 * an opponent; a piece with more than 40 points scores just 1 unless this throw brings
			 * points plus dice to 45 or more.
			 */
			private int computeMoveScore(Player player, Piece piece) {
				int score = 0;
				
				if (piece.getPosition() == piece.getStartPosition()) {
					score = score + 25;
				}		
				score = score + piece.getPoints();
				
				if (checkKnuff(player, piece, dice.getDiceNr())) {
					score = score + 30;
				}		
				if (piece.getPoints() > 40) {
					// Example: 42 points and a 2 give 44 < 45, so the score drops to 1, while a 3
					// gives 45 and keeps the full score. Each step adds one point, so a piece that
					// left start with 0 points, as kick leaves it, has 45 points on the last path
					// entry.
					if ((dice.getDiceNr()+piece.getPoints()) < 45) {
						score = 1;
					}
				}					
			return score;
			}
    	}    	
    	
    /**
     * Animates a roll by taking a new face from dice.rollDice every 30 ms until diceRollingTime
     * has passed, then stores the final face and sets diceThrown. During the game it marks the
     * movable pieces and posts gameRunnable, flagging the next turn and waiting timeBetweenPlayers
     * when nothing can move; during the roll-off it posts startPlayerRunnable instead.
     */
    public void throwDice(){
        startThrow = System.currentTimeMillis(); // Set the start time
        // Stops the glow that invited the human to tap.
        diceImage.clearAnimation();
        final Handler diceHandler = new Handler();
        diceHandler.postDelayed(new Runnable() // Check for the elapsed time of the run
        {

            public void run()
            {
                diceValue = dice.rollDice();
                if(ultraSpeed == false)
                    setDiceImage(diceValue);
                // The runnable is removed before it decides whether to repost itself, so at most
                // one copy is queued on diceHandler.
                diceHandler.removeCallbacks(this);
                // With diceRollingTime 0, under fast or ultra speed, the first face is final, so
                // the roll ends after the single 20 ms pass.
                if (System.currentTimeMillis() < startThrow + diceRollingTime) // If the rolling time hasn't elapsed...
                    diceHandler.postDelayed(this, 30); // Roll again
                else
                {
                    // Set the value thrown to diceNr and continue with the game
                    dice.setDiceNr(diceValue);
                    diceThrown = true;

                    if (startPlayerChosen == true) {
                        // The movable flags and counts must be set before the engine runs, because
                        // its autoMove branch and the board tap read them.
                        setMovablePieces(currentPlayer, dice.getDiceNr());

                        if(noPieceMovable(currentPlayer, dice.getDiceNr())==true){
                            nextPlayersTurn = true;
                            handler.postDelayed(gameRunnable, timeBetweenPlayers);
                        }
                        else
                            handler.postDelayed(gameRunnable, 20);
                    }
                    else if (startPlayerChosen == false) {
                        handler.postDelayed(startPlayerRunnable, timeBetweenPlayers);
                    }
                }
            }
        }, 20);
    }

    /**
     * Draws faces 1 to 6; any other value only logs an error and leaves the current image.
     */
    protected void setDiceImage(int diceValue){
        switch(diceValue){
            case 1: diceImage.setImageResource(R.drawable.dice_one);
                break;
            case 2: diceImage.setImageResource(R.drawable.dice_two);
                break;
            case 3: diceImage.setImageResource(R.drawable.dice_three);
                break;
            case 4: diceImage.setImageResource(R.drawable.dice_four);
                break;
            case 5: diceImage.setImageResource(R.drawable.dice_five);
                break;
            case 6: diceImage.setImageResource(R.drawable.dice_six);
                break;
            default: Log.e(TAG, "The dice is broken!");
        }
    }

public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
}

/**
 * Settings open for a result so that onActivityResult can reload the preferences; help and back
 * simply start their activities.
 */
public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	switch (item.getItemId()) {
	case R.id.action_settings:
		launchSettingsActivity();
		return true;
	case R.id.action_help:
        launchRulesActivity();
        return true;
    case R.id.action_back:
        launchStartActivity();
        return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}

/**
 * Clears the movable flag on every piece of every player still listed; it is called right after
 * each move starts, so no further tap or auto move applies to the same throw.
 */
private void makeAllPiecesUnmovable() {
	for (Player player : players) {
		for (Piece p : player.getPieces()) {
			p.setCanBeMoved(false);
		}
	}
}

/**
 * Stores canBeMoved on each of the player's pieces and counts the movable ones. Pieces on start
 * positions count as one choice, since findNewPosition sends any of them to the same path entry;
 * for example, three movable pieces with two on start give 3 - (2 - 1) = 2.
 */
private void setMovablePieces(Player player, int diceNr){

	nrOfMovablePieces = 0;
	nrOfMovableOnStartPosition = 0;
	Boolean canBeMoved;

	for (Piece piece : player.getPieces()) {
		canBeMoved = canBeMoved(player, piece, diceNr);
		if (canBeMoved == true) {
			// If the piece is on the start position
			if (piece.getPosition() == piece.getStartPosition())
				nrOfMovableOnStartPosition++;

			nrOfMovablePieces++;
		}
		piece.setCanBeMoved(canBeMoved);
	}

	// If there are more pieces that can be moved from the start position
	if(nrOfMovableOnStartPosition > 1)
		nrOfMovablePieces = nrOfMovablePieces - (nrOfMovableOnStartPosition-1);
}

/**
 * Recomputes canBeMoved for each piece instead of reading the flags set just before; returns true
 * when none can move, including for a player with no pieces.
 */
private Boolean noPieceMovable(Player player, int diceNr){
    Boolean noPieceMovable = true;
    for (Piece piece : player.getPieces()) {
        if (canBeMoved(player, piece, diceNr) == true) {
            noPieceMovable = false;
        }
    }
    return noPieceMovable;
}

/**
 * A piece may move only when findNewPosition changes its position, when it is not on a start
 * position unless the throw is 1 or 6, and when no other own piece stands on the target, except at
 * the end position, where pieces may share.
 */
private Boolean canBeMoved(Player player, Piece piece, int diceNr){
    Boolean canBeMoved = true;

    int playerNr = player.getPlayerNr();
    int[] startPositions = player.getStartPositions(playerNr);
    int pos = piece.getPosition();
    int newPos = findNewPosition(pos, player, diceNr);

    // findNewPosition returns the same cell when the throw would overshoot the last path entry; a
    // piece on index 42 of the 45-entry path throwing 3 stays put, so it cannot move.
    if (pos == newPos) {
    	canBeMoved = false;
    }
    // A piece on a start position can only leave on a one or a six
    if(diceNr != 1 && diceNr != 6) {
        for (int i=0; i < startPositions.length; i++) {
        	if (pos == startPositions[i]) {
            	canBeMoved = false;
        	}
        }
    }
	for (Piece pi: player.getPieces()) {
		// If there is an own piece in the new position
		if (pi != piece && newPos == pi.getPosition() && newPos != ImageAdapter.endPosition) {
			canBeMoved = false;
		}			
	}
	return canBeMoved;
}

    /**
     * Applies the same test as kick, reporting whether the target cell holds any opponent piece,
     * but changes nothing, so computeMoveScore can rate a move before it is made.
     */
    private Boolean checkKnuff(Player player, Piece piece, int diceNr){
    	Boolean knuff = false;
    	int kickPosition = findNewPosition(piece.getPosition(),player, diceNr);
        for(Player pl : players){
        	for (Piece pi: pl.getPieces()) {
        		if (player != pl && kickPosition == pi.getPosition() && kickPosition != ImageAdapter.endPosition) {
        			knuff = true;
        		}
        	}
        }
    	return knuff;
    }
    
    /**
     * Sends the first opponent piece found on the cell back to its own start position with 0
     * points and returns true; the end cell is excluded, so pieces there are never kicked.
     */
    private boolean kick(Player player, int knuffPosition){
        for(Player pl : players){
        	for (Piece pi: pl.getPieces()) {
        		if (player != pl && knuffPosition == pi.getPosition() && knuffPosition != ImageAdapter.endPosition) {
        			pi.setPosition(pi.getStartPosition());
        			pi.setPoints(0);
        			return true;
        		}
        	}
        }
        return false;
    }
    
    /**
     * Animates a move as a chain of runnables on its own Handler, one per step. With diceNr 3, the
     * runs at step 1 and step 2 move one cell each, the run at step 3 makes the last step, kicks
     * and plays the landing sound, and the next run ends the turn.
     */
    private void movePiece(int currentPosition, final Piece piece, final Player player, final int diceNr) {
        step = 1;
        final Handler moveHandler = new Handler();
        moveHandler.postDelayed(new Runnable() {
        	public void run() {
        		// Intermediate steps play the move sound and wait timeBetweenSteps; quickMove
        		// skips the sound and the redraw and reposts with no delay.
        		if(step < diceNr) {
        			step++;
        			movePieceOneStep(piece.getPosition(), piece, player);
        			if(quickMove == false){
        				float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        				float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        				// Playback volume follows the music stream level; for example, 7 of 15
        				// gives about 0.47.
        				float volume = actualVolume / maxVolume;
        				if(loaded) {
                			soundPool.play(moveSoundID, volume, volume, 1, 0, 1f);
                			Log.e("Test","Played sound");
        				}
                		if(ultraSpeed == false)
                			adapter.notifyDataSetChanged();
        				moveHandler.postDelayed(this, timeBetweenSteps);
        			}
        			else
        				moveHandler.postDelayed(this, 0);
        		} 
        		else if(step == diceNr) {
        			//Check if the location piece will end up in has another player
        			step++;
        			movePieceOneStep(piece.getPosition(), piece, player);
        			// The kick happens only after the final step, so pieces passed on the way are
        			// not affected.
        			boolean kickedSomeone = kick(player, piece.getPosition());
                    if(ultraSpeed == false)
        			    adapter.notifyDataSetChanged();
        			// Posted before the sound plays; the next run, with step now above diceNr,
        			// finishes the turn.
        			moveHandler.postDelayed(this, timeBetweenSteps);
        			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        			float volume = actualVolume / maxVolume;
        			if(loaded) {
            			if(piece.getPosition() == ImageAdapter.endPosition) {
                			// Finished pieces are counted only in the next run, so fewer than 3
                			// here means this is not the fourth piece home; the fourth piece gets
                			// the completion sound instead.
                			if(player.getFinishedPieces() < 3)
                				soundPool.play(goalSoundID, volume, volume, 1, 0, 1f);
                		
                			else
                				soundPool.play(completeSoundID, volume, volume, 1, 0, 1f);
                			
            				// The strip grids above and below the board are redrawn whenever a
            				// piece reaches the end.
            				gridTop.invalidateViews();
            				gridBottom.invalidateViews();
                		} 
            			else {
            				// The kick sound plays at half the computed volume.
            				if(kickedSomeone) 
            					soundPool.play(kickSoundID, volume*0.5f, volume*0.5f, 1, 0, 1f);
            				else
            					soundPool.play(moveSoundID, volume, volume, 1, 0, 1f);
            			}
        			}			
        		}
        		else {
        			String alertString = "";
        			if (piece.getPosition() == ImageAdapter.endPosition) {
        				// Counts the piece as home; then the first listed player with all four
        				// pieces home is taken out of players and counted as finished.
        				player.setFinishedPieces(player.getFinishedPieces()+1);
        				for (Player p: players) {
        					if(p.getFinishedPieces() == 4) {
                                nrOfFinishedPlayers++;
                                // The player at this index is removed, and currentPlayer is set to
                                // the entry before it. The next turn change then lands on
                                // whichever player followed the removed one, after a six too.
                                int playerIndex = players.indexOf(p);
                                players.remove(p);
                                if(playerIndex > 0)
        							currentPlayer = players.get(playerIndex-1);
        						else if (playerIndex == 0 && players.size() > 0) {
        							currentPlayer = players.get(players.size() - 1);
        						}
        						break;
        					}
        				}
        				// The finished count after this finish gives the place; for example, 2
        				// means this player finished second.
        				if(player.getFinishedPieces() >= 4) {
    						switch (nrOfFinishedPlayers) {
    						case 1:  alertString = player.getName() + " player won the game";
    								 break;
    						case 2:  alertString = player.getName() + " player finished second";
    								 break;
    						case 3:  alertString = player.getName() + " player finished third";
    				 		         break;
    						case 4:  alertString = player.getName() + " player finished fourth";
   				 		             break;
							default:
								break;
    						}
    						// Stop the game
	                        gameRunning = false;
	                        // The engine stops here and the alert's Continue game restarts it; the
	                        // repost below then runs a pass that returns at once, because
	                        // gameRunning is false.
	                        handler.removeCallbacks(gameRunnable);
	                        showAlert(alertString);
    				    }
        			}       			
        			// Every move ends here, and removing pending passes first leaves exactly one
        			// gameRunnable queued on handler for the next turn.
        			nextPlayersTurn = true;
                    handler.removeCallbacks(gameRunnable);
        			handler.postDelayed(gameRunnable, timeBetweenPlayers);
        		}
        	}        	
        }, timeBetweenSteps);		
	}
	
	/**
	 * Calls findNewPosition with a throw of 1, so a piece on start enters at the first path entry;
	 * each step adds one point.
	 */
	private void movePieceOneStep(int currentPosition, Piece piece, Player player) {
        piece.setPosition(findNewPosition(currentPosition, player, 1)); //move one step
        piece.setPoints(piece.getPoints()+1); // Give one point
    }

	/**
	 * Each array is one color's path as board cell indices, 45 entries long; the last five entries
	 * differ per color, and all four paths end at 60. A position not on the path, such as a start
	 * position, leaves the index at -1, so a throw of n lands on entry n - 1; a 6 from start
	 * reaches entry 5.
	 */
	private int findNewPosition(int currentPosition, Player player, int diceNr) {
        int[] player1Pos = {44,45,46,47,48,37,26,15,4,5,6,17,28,39,50,51,52,53,54,65,76,75,74,73,72,83,94,105,116
                ,115,114,103,92,81,70,69,68,67,66,55,56,57,58,59,60};
        int[] player2Pos = {6,17,28,39,50,51,52,53,54,65,76,75,74,73,72,83,94,105,116,115,114,103,92,81,70,69,68
                ,67,66,55,44,45,46,47,48,37,26,15,4,5,16,27,38,49,60};
        int[] player3Pos = {76,75,74,73,72,83,94,105,116,115,114,103,92,81,70,69,68,67,66,55,44,45,46,47,48,37,26
                ,15,4,5,6,17,28,39,50,51,52,53,54,65,64,63,62,61,60};
        int[] player4Pos = {114,103,92,81,70,69,68,67,66,55,44,45,46,47,48,37,26,15,4,5,6,17,28,39,50,51,52,53,54
                ,65,76,75,74,73,72,83,94,105,116,115,104,93,82,71,60};

        int i = -1;
        int[] playerPos;
        if(player.getPlayerNr() == RED_PLAYER_NUMBER){
            playerPos = player1Pos;
        }
        else if(player.getPlayerNr() == BLUE_PLAYER_NUMBER){
            playerPos = player2Pos;
        }
        else if(player.getPlayerNr() == GREEN_PLAYER_NUMBER){
            playerPos = player3Pos;
        }
        else{
            playerPos = player4Pos;
        }
        for(int index=0;index<playerPos.length;index++){
            if(currentPosition==playerPos[index]){
                i=index;
                break;
            }
        }
        i = i+diceNr;
        // A throw that would pass the goal leaves the piece where it is:
        if (i >= playerPos.length) {
            // Example: index 42 plus 3 is 45, past the last index 44, so the index goes back to 42
            // and canBeMoved sees no change.
            i = i - diceNr;
        }
        return playerPos[i];
    }

    private void setupButtons(){
	}

	// If it returns/finishes with an activity that you have launched
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// SETTINGS_REQUEST is the one launchSettingsActivity uses, so settings changes take effect
		// when returning from it.
		if(requestCode == SETTINGS_REQUEST){
			// This can be used to get result from the settings activity 
			Log.d("onActivityResult", "Returning from settings activity");
            checkPref();
		}
	}
	
	
    /**
     * Reads the preference switches into the fields, first resetting the timings to their defaults
     * so that turning fast speed off restores them. Ultra speed is read last and overrides the
     * rest: zero delays, and all four auto options on whatever their own switches say.
     */
    private void checkPref() {
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
		autoStart = myPref.getBoolean("auto_start", false);		
        autoRoll = myPref.getBoolean("auto_roll", false);
        Log.d("checkPref", "autoroll = " + autoRoll.toString());
        autoMove = myPref.getBoolean("auto_move", false);
        Log.d("checkPref", "autoMove = " + autoMove.toString());
        quickMove = myPref.getBoolean("quick_move", false);
        Log.d("checkPref", "quickMove = " + quickMove.toString());
        fastSpeed = myPref.getBoolean("fast_speed", false);
        Log.d("checkPref", "fastSpeed = " + fastSpeed.toString());
        setTimeBetweenSteps(300);
        setTimeBetweenPlayers(500);
        setTimeGlowing(1000);
        setDiceRollingTime(1000);
        if (fastSpeed == true) {
            setTimeBetweenSteps(0);
            setTimeBetweenPlayers(0);
            setTimeGlowing(0);
            setDiceRollingTime(0);
        }
        ultraSpeed = myPref.getBoolean("ultra_speed", false);
        Log.d("checkPref", "ultraSpeed = " + ultraSpeed.toString());
        if(ultraSpeed == true){
            setTimeBetweenSteps(0);
            setTimeBetweenPlayers(0);
            setTimeGlowing(0);
            setDiceRollingTime(0);
            autoStart = true;
            autoRoll = true;
            autoMove = true;
            quickMove = true;
        }
	}

    /**
     * Stops the engine and, during the roll-off, the roll-off runnable as well; onResume restarts
     * whichever was running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameRunning = false;
        handler.removeCallbacks(gameRunnable);
        if(startPlayerChosen == false){
            handler.removeCallbacks(startPlayerRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts whichever phase was running, the roll-off or the game engine, one second after
        // resuming. While a finished player's alert shows, its Continue game restarts the engine.
        if (gameRunning == false && (myAlertView == null || !myAlertView.isShown())) {
            if (startPlayerChosen == false) {
                handler.postDelayed(startPlayerRunnable, 1000);
            } else {
                handler.removeCallbacks(gameRunnable);
                handler.postDelayed(gameRunnable, 1000);
            }
            gameRunning = true;
        }
    }    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded samples; no sound can play after this.
        soundPool.release();
    }

    /**
     * Shows a finish message that cannot be dismissed by back or an outside tap. Continue game
     * redraws the board, posts the engine after one second and sets gameRunning so that the pass
     * goes ahead; New Game opens the start screen.
     */
    public void showAlert(String alertText) {
		myAlertView  = LayoutInflater.from(this).inflate(R.layout.my_alert_dialog,null);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);    	
        alertDialogBuilder.setView(myAlertView);
        TextView tvAlertMessage = (TextView) myAlertView.findViewById(R.id.tvAlertMessage);
        tvAlertMessage.setText(alertText);

 		alertDialogBuilder.setCancelable(false).setPositiveButton("Continue game", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	                adapter.notifyDataSetChanged();
	              	handler.postDelayed(gameRunnable, 1000);
	    	        gameRunning = true;
	        		dialog.cancel();
	        	}
 		});

 		alertDialogBuilder.setNegativeButton("New Game", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
                    launchStartActivity();
	        	}
 		  });

 		AlertDialog alertDialog = alertDialogBuilder.create();
 		alertDialog.show();
 		// The button is fetched after show(), once the dialog has created it; Continue game stays
 		// disabled when every player has finished.
 		Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
 		if(nrOfFinishedPlayers == numberOfPlayers)
         button.setEnabled(false);
	}

	public int getTimeBetweenSteps() {
		return timeBetweenSteps;
	}

	public void setTimeBetweenSteps(int timeBetweenSteps) {
		this.timeBetweenSteps = timeBetweenSteps;
	}

	public int getTimeBetweenPlayers() {
		return timeBetweenPlayers;
	}

	public void setTimeBetweenPlayers(int timeBetweenPlayers) {
		this.timeBetweenPlayers = timeBetweenPlayers;
	}

	public int getTimeGlowing() {
		return timeGlowing;
	}

	public void setTimeGlowing(int timeGlowing) {
		this.timeGlowing = timeGlowing;
	}

    public int getDiceRollingTime() {
        return diceRollingTime;
    }
    public void setDiceRollingTime(int diceRollingTime) {
        this.diceRollingTime = diceRollingTime;
    }

    public void launchSettingsActivity(){
		// Calls the settings activity and start it 
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, SETTINGS_REQUEST);
	}

    /**
     * Starts the start screen without finishing this activity.
     */
    public void launchStartActivity(){
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);

    }
    public void launchRulesActivity(){
        Intent intent = new Intent(this, RulesActivity.class);
        startActivity(intent);

    }

	/**
	 * Runs while no start player exists. It first places the dice at the first player, then either
	 * runs the roll-off runnable or, with autoStart or a single player, picks a random player at
	 * once; both paths set startPlayerChosen and post gameRunnable after two seconds.
	 */
	private void choseStartPlayer(){
        int startPlayerNr = 0;
        currentPlayer = players.get(startPlayerNr);
        params.setMargins((int) (currentPlayer.getDicePositionX() * screenWidth), (int) (currentPlayer.getDicePositionY() * screenWidth), 0, 0);
        if(ultraSpeed == false)
            diceImage.setLayoutParams(params);
    	Toast.makeText(this, "Rolling to see who gets to start", Toast.LENGTH_LONG).show();

        // Roll-off state lives in the runnable: numberOfPlayersLeft is how many players are still
        // tied, playersThrown is how many of them have rolled this round, and startValueArray
        // holds each player's value by list index.
        startPlayerRunnable = new Runnable() {
            int stillLeft;
            int numberOfPlayersLeft = numberOfPlayers;
            int playersThrown = 0;
            int[] startValueArray = new int[numberOfPlayers];

            public void run() {
                if (gameRunning == true) {

                    params.setMargins((int) (currentPlayer.getDicePositionX() * screenWidth), (int) (currentPlayer.getDicePositionY() * screenWidth), 0, 0);
                    if (ultraSpeed == false) {
                        diceImage.setLayoutParams(params);
                    }
                    stillLeft = 0;

                    // findNextStartPlayer posts this runnable itself, so a pass that advances the
                    // player ends without rolling; the roll happens on that posted pass.
                    if (nextPlayersStartTurn == true) {
                        findNextStartPlayer();
                        nextPlayersStartTurn = false;
                    } else {
                        if (currentPlayer.getPlayerType() == "human") {
                            if (diceThrown == false && autoRoll == true) {
                                dice.setClickable(false);
                                throwDice();
                            } else if (diceThrown == false) {
                                dice.setClickable(true);
                                diceImage.startAnimation(animDiceGlow);
                            }
                        } else if (currentPlayer.getPlayerType() == "computer" && diceThrown == false) {
                            dice.setClickable(false);
                            throwDice();
                        }
                    }

                    // throwDice posts this runnable when its roll ends, so this pass records the
                    // value for the current player.
                    if (diceThrown == true) {
                        diceThrown = false;
                        currentPlayer.setStartThrowValue(dice.getDiceNr());
                        playersThrown++;

                        if (playersThrown == numberOfPlayersLeft) {
                            int i = 0;
                            playersThrown = 0;
                            for (Player p : players) {
                                startValueArray[i] = p.getStartThrowValue();
                                i++;
                            }

                            // Finds the highest value; players below it get value 0 and drop out.
                            // Example: 5, 6, 6 gives a max of 6, so two players stay and roll
                            // again, and only they roll because findNextStartPlayer skips the
                            // rest.
                            int max = 0;
                            for (int j = 0; j < numberOfPlayers; j++) {
                                if (startValueArray[j] > max) {
                                    max = startValueArray[j];
                                }
                            }
                            stillLeft = 0;

                            for (int k = 0; k < numberOfPlayers; k++) {
                                if (startValueArray[k] == max) {
                                    players.get(k).setStartThrow(true);
                                    stillLeft++;
                                } else {
                                    players.get(k).setStartThrow(false);
                                    players.get(k).setStartThrowValue(0);
                                }
                            }
                            numberOfPlayersLeft = stillLeft;
                            if (numberOfPlayersLeft > 1) {
                            	nextPlayersStartTurn = true;
                                handler.postDelayed(this, timeBetweenPlayers);
                            } else {
                                // Only one player still has the start-throw flag here, so that
                                // player starts.
                                for (int l = 0; l < numberOfPlayers; l++) {
                                    if (players.get(l).getStartThrow() == true) {
                                        currentPlayer = players.get(l);
                                    }
                                }
                                startPlayerChosen = true;
                                Toast.makeText(MainActivity.this, currentPlayer.getName() + " player starts the game", Toast.LENGTH_SHORT).show();
                                handler.postDelayed(gameRunnable, 2000);
                            }
                        } else if (playersThrown < numberOfPlayers) {
                        	nextPlayersStartTurn = true;
                            handler.postDelayed(this, timeBetweenPlayers);
                        }
                    }
                }
            }

            // Moves round the list in index order, clearing the dice-holder flag, and recurses
            // until it reaches a player still in the roll-off; it then posts the roll-off runnable
            // for that player.
            private void findNextStartPlayer() {
                // If current player is player 1:
                if (currentPlayer == players.get(0)) {
                    players.get(0).setDiceHolder(false);
                    currentPlayer = players.get(1);
                }
                // If current player is player 2:
                else if (currentPlayer == players.get(1)) {
                    players.get(1).setDiceHolder(false);
                    if (numberOfPlayers > 2)
                        currentPlayer = players.get(2);
                    else currentPlayer = players.get(0);
                }
                // If current player is player 3:
                else if (currentPlayer == players.get(2)) {
                    players.get(2).setDiceHolder(false);
                    if (numberOfPlayers > 3)
                        currentPlayer = players.get(3);
                    else currentPlayer = players.get(0);
                }
                // If current player is player 4:
                else if (currentPlayer == players.get(3)) {
                    players.get(3).setDiceHolder(false);
                    currentPlayer = players.get(0);
                }

                if (currentPlayer.getStartThrow() == false) {
                    findNextStartPlayer();
                }
                else {
                    handler.postDelayed(startPlayerRunnable, timeBetweenPlayers);
                }
            }
        };

        if (autoStart == false && numberOfPlayers != 1) {

            handler.postDelayed(startPlayerRunnable, 1000);
            // If auto start is checked, a random player will be chosen to start
        }
        else {
            // Example: with three players, Math.random() giving 0.7 yields floor(2.1) = 2, the
            // third player.
            startPlayerNr = (int) Math.floor(Math.random() * numberOfPlayers);
            currentPlayer = players.get(startPlayerNr);
            params.setMargins((int) (currentPlayer.getDicePositionX() * screenWidth), (int) (currentPlayer.getDicePositionY() * screenWidth), 0, 0);
            if (ultraSpeed == false) {
                diceImage.setLayoutParams(params);
            }
            startPlayerChosen = true;
            Toast.makeText(MainActivity.this, currentPlayer.getName() + " player starts the game", Toast.LENGTH_SHORT).show();
            handler.postDelayed(gameRunnable, 2000);
        }
    }
}
