/*
 * Drives MainActivity under Robolectric as a player would: each test writes settings, starts the
 * game with a player type per colour, queues dice values, then taps the dice or a board cell while
 * moving the main looper's clock on so the game's delayed steps run. Assertions read state through
 * the game's getters and, for private fields such as players and soundPool, through reflection,
 * and check views, toasts, dialogs, sounds and started activities. All tests share the static
 * MainActivity.dice, which start replaces each time with a dice that throws queued values first.
 */
package com.alrolio.android.turboludo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game as StartActivity starts it, played through taps on the dice and the board while the
 * main looper's clock runs. The dice throws the values a test lines up, then random ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Player type codes sent as intent extras; they are the positions in the start screen's player
	 * type list: Human, Computer, Not playing.
	 */
	private static final int HUMAN = 0, COMPUTER = 1, NONE = 2;
	/**
	 * Dice values still to throw, in order; once empty, throws are random.
	 */
	private final ArrayDeque<Integer> throwsToCome = new ArrayDeque<>();
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	/**
	 * Settings named here are stored as true before the activity is built, so setup reads them;
	 * settings not named are not written.
	 */
	private void start(int red, int blue, int green, int yellow, String... settings) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (String setting : settings)
			editor.putBoolean(setting, true);
		editor.commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("redPlayer", red)
				.putExtra("bluePlayer", blue).putExtra("greenPlayer", green).putExtra("yellowPlayer", yellow);
		// setup takes the activity through creation to resume and makes it visible, as a launch
		// would.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		game = controller.get();
		// The dice is replaced after setup, so any throw during setup used the default dice.
		// rollDice only peeks at the next queued value and setDiceNr removes it, so a value is
		// used up only when it is set on the dice, and repeated rollDice calls before that all
		// return it.
		MainActivity.dice = new Dice(6, game.getResources()) {
			@Override
			public int rollDice() {
				return throwsToCome.isEmpty() ? super.rollDice() : throwsToCome.peek();
			}

			@Override
			public void setDiceNr(int diceNr) {
				super.setDiceNr(diceNr);
				throwsToCome.poll();
			}
		};
	}

	/**
	 * Appends to the queue, so values from several calls are thrown in call order.
	 */
	private void throwing(Integer... values) {
		Collections.addAll(throwsToCome, values);
	}

	/**
	 * Moves the main looper's fake clock forward, running each task that falls due in that span,
	 * such as delayed computer turns and piece steps.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Three seconds of clock follow the click so the throw's delayed work can run before the test
	 * checks it.
	 */
	private void tapDice() {
		game.findViewById(R.id.dice).performClick();
		idle(3);
	}

	/**
	 * The position is a cell index on the 11 by 11 board grid, row times 11 plus column; four
	 * seconds of clock let the piece walk its steps.
	 */
	private void tapCell(int position) {
		((GridView) game.findViewById(R.id.gridview)).performItemClick(null, position, 0);
		idle(4);
	}

	/**
	 * Reads a private field of the game by name; a missing field fails the test as an
	 * AssertionError instead of a checked exception.
	 */
	private Object field(String name) {
		try {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Player player(String colour) {
		for (Player player : (List<Player>) field("players"))
			if (player.getName().equals(colour))
				return player;
		throw new AssertionError(colour + " is not playing");
	}

	private Piece piece(String colour, int index) {
		return player(colour).getPieces()[index];
	}

	/**
	 * Puts a piece straight on a cell with a given step count, with no move made, so a test can
	 * start from a mid-game position.
	 */
	private Piece place(String colour, int index, int position, int points) {
		Piece piece = piece(colour, index);
		piece.setPosition(position);
		piece.setPoints(points);
		return piece;
	}

	/**
	 * Puts the colour's first three pieces on cell 60, the middle of the 11 by 11 board, and marks
	 * three as finished, so one more piece reaching the centre completes the colour.
	 */
	private void threePiecesHome(String colour) {
		for (int i = 0; i < 3; i++)
			place(colour, i, 60, 44);
		player(colour).setFinishedPieces(3);
	}

	/**
	 * Tells the sound pool's shadow that each of the four sounds has loaded, so later plays can be
	 * checked with wasResourcePlayed.
	 */
	private ShadowSoundPool loadedSounds() {
		ShadowSoundPool sounds = shadowOf((SoundPool) field("soundPool"));
		for (int sound : new int[] {R.raw.move, R.raw.kick, R.raw.fins_success2, R.raw.complete})
			sounds.notifyResourceLoaded(sound, true);
		return sounds;
	}

	/**
	 * Returns the drawable resource id shown by an image inside one cell of a grid, or 0 when that
	 * image shows nothing.
	 */
	private int shown(int gridId, int position, int imageId) {
		ImageView image = (ImageView) ((GridView) game.findViewById(gridId)).getChildAt(position).findViewById(imageId);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Checks that the latest dialog is showing with this message and that its positive button is
	 * enabled exactly when play can go on.
	 */
	private void assertAlert(String message, boolean canContinue) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(message, ((TextView) alert.findViewById(R.id.tvAlertMessage)).getText().toString());
		assertEquals(canContinue, alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void boardStripsAndDiceShowEachPlayingColoursPiecesOnItsHomeCells() {
		start(HUMAN, COMPUTER, NONE, NONE);
		assertEquals(121, ((GridView) game.findViewById(R.id.gridview)).getCount());
		assertEquals(11, ((GridView) game.findViewById(R.id.gridviewTop)).getCount());
		assertEquals(11, ((GridView) game.findViewById(R.id.gridviewBottom)).getCount());
		for (int home : new int[] {0, 1, 11, 12})
			assertEquals(R.drawable.red_player, shown(R.id.gridview, home, R.id.grid_item_piece));
		for (int home : new int[] {9, 10, 20, 21})
			assertEquals(R.drawable.blue_player, shown(R.id.gridview, home, R.id.grid_item_piece));
		assertEquals(0, shown(R.id.gridview, 108, R.id.grid_item_piece));
		assertEquals(0, shown(R.id.gridview, 99, R.id.grid_item_piece));
		assertTrue(game.findViewById(R.id.dice).isShown());
	}

	@Test
	public void rollOffLetsTheHighestThrowStartAndTiesThrowAgain() {
		start(COMPUTER, COMPUTER, NONE, NONE);
		// Red throws 4 and blue 4, a tie, so both throw again: red 2, blue 5, and blue starts.
		throwing(4, 4, 2, 5);
		idle(20);
		assertTrue(ShadowToast.showedToast("Rolling to see who gets to start"));
		assertTrue(ShadowToast.showedToast("Blue player starts the game"));
		assertFalse(ShadowToast.showedToast("Red player starts the game"));
	}

	@Test
	public void autoStartLetsARandomPlayerStartAtOnce() {
		// With auto_start a starter is announced without a roll-off, so no dice value has been
		// set.
		start(COMPUTER, COMPUTER, COMPUTER, NONE, "auto_start");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" player starts the game"));
		assertEquals(0, MainActivity.dice.getDiceNr());
	}

	@Test
	public void humanThrowsByTappingTheGlowingDiceInItsCornerAndTheDiceShowsTheFace() {
		start(HUMAN, NONE, NONE, NONE);
		throwing(4);
		idle(4);
		ImageView diceView = (ImageView) game.findViewById(R.id.dice);
		// Red's dice sits 20% of the screen width from the left and 29% of it from the top; on a
		// 480 pixel wide screen that is 96 and 139.
		int width = game.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) diceView.getLayoutParams();
		assertEquals((int) (0.2 * width), params.leftMargin);
		assertEquals((int) (0.29 * width), params.topMargin);
		assertTrue(MainActivity.dice.isClickable());
		// The running animation is the glow that asks for a tap.
		assertNotNull(diceView.getAnimation());
		tapDice();
		assertEquals(4, MainActivity.dice.getDiceNr());
		assertEquals(R.drawable.dice_four, shadowOf(diceView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void humanMovesATappedPieceAlongItsPathAndASixThrowsAgain() {
		start(HUMAN, NONE, NONE, NONE);
		// The 6 lets a home piece out and earns another throw; the 3 cannot free a second piece
		// but moves the one already out.
		throwing(6, 3);
		idle(4);
		tapDice();
		for (Piece piece : game.getCurrentPlayer().getPieces())
			assertTrue(piece.getCanBeMoved());
		// Cell 0 is a red home cell; the piece leaves it for cell 37 with 6 steps counted.
		tapCell(0);
		Piece moved = game.getCurrentPlayer().getPieces()[0];
		assertEquals(37, moved.getPosition());
		assertEquals(6, moved.getPoints());
		assertTrue(MainActivity.dice.isClickable());
		tapDice();
		assertTrue(moved.getCanBeMoved());
		assertFalse(game.getCurrentPlayer().getPieces()[1].getCanBeMoved());
		tapCell(1);
		assertEquals(1, game.getCurrentPlayer().getPieces()[1].getPosition());
		// Three more steps from cell 37 end on cell 4, and the count goes 6 + 3 = 9.
		tapCell(37);
		assertEquals(4, moved.getPosition());
		assertEquals(9, moved.getPoints());
	}

	@Test
	public void autoRollThrowsAndAutoMoveMovesTheOnlyMovablePiece() {
		// With auto_roll and auto_move no tap is made: the test expects the 6 to take piece 0 to
		// cell 37 and, after the 1, piece 1 to stay on its home cell 1.
		start(HUMAN, NONE, NONE, NONE, "auto_roll", "auto_move");
		throwing(6, 1);
		idle(15);
		assertEquals(37, game.getCurrentPlayer().getPieces()[0].getPosition());
		assertEquals(1, MainActivity.dice.getDiceNr());
		assertEquals(1, game.getCurrentPlayer().getPieces()[1].getPosition());
	}

	@Test
	public void quickMoveWalksThePieceWithNoPauseBetweenSteps() {
		start(HUMAN, NONE, NONE, NONE, "quick_move");
		throwing(6);
		idle(4);
		tapDice();
		((GridView) game.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Only one step interval plus 10 ms of clock passes, yet the piece has walked all six
		// steps to cell 37.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(game.getTimeBetweenSteps() + 10));
		assertEquals(37, game.getCurrentPlayer().getPieces()[0].getPosition());
	}

	@Test
	public void ultraSpeedPlaysAHumanGameWithNoTaps() {
		start(HUMAN, NONE, NONE, NONE, "ultra_speed");
		throwing(6);
		idle(5);
		// ultra_speed sets the step interval to 0 and plays the human's throw and move without
		// taps.
		assertEquals(0, game.getTimeBetweenSteps());
		assertTrue(game.getCurrentPlayer().getPieces()[0].getPoints() > 0);
	}

	@Test
	public void aPieceLeavesHomeOnlyOnAOneOrASixAndNoMovePassesTheTurn() {
		start(COMPUTER, HUMAN, NONE, NONE);
		// Red throws 6 and blue 1 in the roll-off, so red starts; red's 3 frees no piece, so the
		// turn goes to blue.
		throwing(6, 1, 3);
		idle(5);
		tapDice();
		idle(10);
		assertEquals("Blue", game.getCurrentPlayer().getName());
		assertTrue(MainActivity.dice.isClickable());
		for (int i = 0; i < 4; i++)
			assertEquals(piece("Red", i).getStartPosition(), piece("Red", i).getPosition());
	}

	@Test
	public void aPieceNeitherLandsOnItsOwnColourNorPassesTheCentre() {
		start(HUMAN, NONE, NONE, NONE);
		// One red piece stands on 37 with 6 steps and another on 58 with 43 steps, near the
		// centre.
		Piece onPath = place("Red", 0, 37, 6);
		Piece nearCentre = place("Red", 1, 58, 43);
		throwing(6, 2);
		idle(4);
		tapDice();
		assertTrue(onPath.getCanBeMoved());
		// A 6 would carry this piece past the centre, and piece 2 leaving home would land on 37,
		// the cell a red piece enters on, which red already holds.
		assertFalse(nearCentre.getCanBeMoved());
		assertFalse(piece("Red", 2).getCanBeMoved());
		tapCell(37);
		tapDice();
		tapCell(58);
		// The exact throw of 2 takes the piece from 58 to the centre cell 60.
		assertEquals(60, nearCentre.getPosition());
	}

	@Test
	public void endingOnAnotherColourSendsItHomeWithItsPointsReset() {
		start(HUMAN, COMPUTER, NONE, NONE);
		ShadowSoundPool sounds = loadedSounds();
		Piece red = place("Red", 0, 6, 11);
		Piece blue = place("Blue", 0, 39, 4);
		// Red's 6 beats blue's 1 in the roll-off; red's 3 then moves its piece from 6 to 39, where
		// blue stands.
		throwing(6, 1, 3);
		idle(4);
		tapDice();
		idle(10);
		tapDice();
		tapCell(6);
		assertEquals(39, red.getPosition());
		// Blue's piece goes back to cell 9, one of its home cells, and its steps drop to 0.
		assertEquals(9, blue.getPosition());
		assertEquals(0, blue.getPoints());
		assertTrue(sounds.wasResourcePlayed(R.raw.kick));
	}

	@Test
	public void computerMovesThePieceWithTheHighestMoveScore() {
		start(COMPUTER, HUMAN, NONE, NONE);
		Piece fewPoints = place("Red", 3, 5, 10);
		place("Blue", 0, 51, 6);
		// Roll-off 6 against 1 puts red first; red then throws 6 and, with the extra throw, 2.
		throwing(6, 1, 6, 2);
		idle(5);
		tapDice();
		idle(20);
		// The test expects red to move only piece 3, ending on 53, and blue's piece on 51 to be
		// sent home to 9.
		assertEquals(53, fewPoints.getPosition());
		for (int i = 0; i < 3; i++)
			assertEquals(piece("Red", i).getStartPosition(), piece("Red", i).getPosition());
		assertEquals(9, piece("Blue", 0).getPosition());
	}

	@Test
	public void aPlayerWithFourPiecesHomeGetsItsRankAndFinishedPiecesShowInTheStrip() {
		start(COMPUTER, HUMAN, NONE, NONE);
		ShadowSoundPool sounds = loadedSounds();
		threePiecesHome("Red");
		place("Red", 3, 59, 44);
		// Roll-off 6 against 1, then red's 1 brings its fourth piece from 59 to the centre, and
		// blue's 1 later takes its piece from 49 there.
		throwing(6, 1, 1, 1);
		idle(5);
		tapDice();
		idle(10);
		assertAlert("Red player won the game", true);
		assertTrue(sounds.wasResourcePlayed(R.raw.complete));
		// Pausing and resuming while the alert shows must not make the dice tappable again.
		controller.pause();
		controller.resume();
		idle(4);
		assertFalse(MainActivity.dice.isClickable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(4);
		assertEquals("Blue", game.getCurrentPlayer().getName());
		threePiecesHome("Blue");
		place("Blue", 3, 49, 44);
		tapDice();
		tapCell(49);
		// With two players the second finisher ends the game, so the alert offers no way to go on.
		assertAlert("Blue player finished second", false);
		// Finished pieces fill the top strip: red's on cells 0 to 3, blue's on cells 7 to 10.
		for (int cell : new int[] {0, 1, 2, 3})
			assertEquals(R.drawable.red_player, shown(R.id.gridviewTop, cell, R.id.grid_item_piece_out));
		for (int cell : new int[] {7, 8, 9, 10})
			assertEquals(R.drawable.blue_player, shown(R.id.gridviewTop, cell, R.id.grid_item_piece_out));
		// The negative button leaves the game for the start screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPlayerFinishingWithASixPassesTheTurnToTheNextPlayer() {
		start(COMPUTER, HUMAN, HUMAN, NONE);
		threePiecesHome("Red");
		place("Red", 3, 66, 38);
		// Red 6, blue 1 and green 1 in the roll-off; red's final 6 completes the colour, and the
		// turn still goes to blue.
		throwing(6, 1, 1, 6);
		idle(5);
		tapDice();
		tapDice();
		idle(10);
		assertAlert("Red player won the game", true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(4);
		assertEquals("Blue", game.getCurrentPlayer().getName());
	}

	@Test
	public void stepsAndAPieceReachingTheCentrePlayTheirSounds() {
		start(HUMAN, NONE, NONE, NONE);
		ShadowSoundPool sounds = loadedSounds();
		// Six steps from 66 with 39 counted reach the centre; the other three red pieces are still
		// home, so the colour-complete sound does not play.
		place("Red", 0, 66, 39);
		throwing(6);
		idle(4);
		tapDice();
		tapCell(66);
		assertTrue(sounds.wasResourcePlayed(R.raw.move));
		assertTrue(sounds.wasResourcePlayed(R.raw.fins_success2));
		assertFalse(sounds.wasResourcePlayed(R.raw.complete));
	}

	@Test
	public void menuOpensSettingsRulesAndStartAndTheGameRereadsTheSettings() {
		start(HUMAN, NONE, NONE, NONE);
		ShadowActivity screen = shadowOf(game);
		screen.clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// 300 ms between steps is the value with no speed setting.
		assertEquals(300, game.getTimeBetweenSteps());
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("fast_speed", true).commit();
		// Returning from the settings makes the game read them again, and fast_speed sets the step
		// interval to 0.
		screen.receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(0, game.getTimeBetweenSteps());
		screen.clickMenuItem(R.id.action_help);
		assertEquals(RulesActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		screen.clickMenuItem(R.id.action_back);
		assertEquals(StartActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pausingStopsTheGameAndResumingGoesOn() {
		start(COMPUTER, NONE, NONE, NONE);
		throwing(6);
		// While paused, 30 seconds pass with no throw; after resume the computer throws and moves.
		controller.pause();
		idle(30);
		assertEquals(0, MainActivity.dice.getDiceNr());
		controller.resume();
		idle(30);
		assertTrue(game.getCurrentPlayer().getPieces()[0].getPoints() > 0);
	}
}
