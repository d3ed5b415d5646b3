/*
 * Holds one player's state: colour name, piece image resource, four pieces with their start cells,
 * the board cells and fractional coordinates used for the dice, and turn flags. The three-argument
 * constructor fills all of this from a player number of 1 to 4, and the board adapters then read
 * the live pieces array. With a number outside 1 to 4, the name stays null, the resource id stays
 * 0, all pieces start at cell 0, and setDicePositions logs an error.
 */
package com.alrolio.android.turboludo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class Player {
	
	private Context context;
	private int resourceId;
	private Drawable pieceImage;
	private int playerNr;
	private String playerName;
	private String playerType;
	/**
	 * Four start cells per player, one for each piece by index.
	 */
	private int[] startPositions = new int[4];
	/**
	 * Four board cell indices, set as two adjacent pairs 11 apart, the same spacing the start
	 * cells use.
	 */
	private int[] dicePosition = new int[4];
	private boolean diceHolder;
	/**
	 * Stays full of nulls when only the one-argument constructor runs, because only
	 * setStartPositions fills it.
	 */
	private Piece pieces[] = new Piece[4];
	private double dicePositionX;
	private double dicePositionY;
	private int finishedPieces = 0;
	/**
	 * Starts as true for every new player.
	 */
	private boolean startThrow = true;
	private int startThrowValue;
	
	public Player(Context c) { 
        context = c; 
    }
	
	public Player(Context c, int playerNr, int playerTypeNr) { 
        context = c;
        this.playerNr = playerNr;
        // setStartPositions must run to build the Piece objects. Calling it again later replaces
        // all four pieces with new ones back at their start cells.
        setStartPositions(playerNr);
        setDicePositions(playerNr);

        // A type number other than 0 or 1 leaves playerType null.
        if (playerTypeNr == 0) {
        	playerType =  "human";
        	
        } else if (playerTypeNr == 1) {
        	playerType =  "computer";
        } 
    }
	
	public int getDicePosition(int i) {
		return dicePosition[i];
	}
	
	public void setDicePosition(int position, int index) {
		this.dicePosition[index] = position;
	}

	/**
	 * Sets colour, image and start cells for each player number, then creates the four pieces.
	 * Each piece's position and start position both come from startPositions; for player 2, piece
	 * 2 starts at cell 20.
	 */
	public void setStartPositions(int playerNr) {
 		if (playerNr == 1) {
 			startPositions[0] = 0;
 			startPositions[1] = 1;
 			startPositions[2] = 11;
 			startPositions[3] = 12;
 			resourceId = R.drawable.red_player;
 			playerName = "Red";
 		} else if (playerNr == 2) {
 			startPositions[0] = 9;
 			startPositions[1] = 10;
 			startPositions[2] = 20;
 			startPositions[3] = 21;
 			resourceId = R.drawable.blue_player;
 			playerName = "Blue";
 		} else if (playerNr == 3) {
 			startPositions[0] = 108;
 			startPositions[1] = 109;
 			startPositions[2] = 119;
 			startPositions[3] = 120;
 			resourceId = R.drawable.green_player;
 			playerName = "Green";
 		} else if (playerNr == 4) {
 			startPositions[0] = 99;
 			startPositions[1] = 100;
 			startPositions[2] = 110;
 			startPositions[3] = 111;
 			resourceId = R.drawable.yellow_player;
 			playerName = "Yellow";
 		}
 		// Runs for any playerNr. An unknown number still creates pieces, all at the array's
 		// default of 0.
 		for (int i = 0 ; i < pieces.length; i++) {
 			pieces[i] = new Piece();
 			pieces[i].setStartPosition(startPositions[i]);
 			pieces[i].setPosition(startPositions[i]);
 		
 		}
	}   
	
	/**
	 * Sets the four dice cells and the dice X and Y fractions for each player. Players 1 and 4
	 * share X 0.2, players 2 and 3 share X 0.65, and the Y values split the players into an upper
	 * pair and a lower pair.
	 */
	public void setDicePositions(int playerNr) {
		switch (playerNr) {
		case 1:
			dicePosition[0] = 24;
			dicePosition[1] = 25;
			dicePosition[2] = 35;
			dicePosition[3] = 36;
			this.setDicePositionX(0.2);
			// 0.2 + 0.09 is computed in double arithmetic, giving about 0.29.
			this.setDicePositionY(0.2 + 0.09);
			break;
		case 2:
			dicePosition[0] = 29;
			dicePosition[1] = 30;
			dicePosition[2] = 40;
			dicePosition[3] = 41;
			this.setDicePositionX(0.65);
			this.setDicePositionY(0.2 + 0.09);
			break;
		case 3:
			dicePosition[0] = 84;
			dicePosition[1] = 85;
			dicePosition[2] = 95;
			dicePosition[3] = 96;
			this.setDicePositionX(0.65);
			this.setDicePositionY(0.74);
			break;
		case 4:
			dicePosition[0] = 79;
			dicePosition[1] = 80;
			dicePosition[2] = 90;
			dicePosition[3] = 91;
			this.setDicePositionX(0.2);
			this.setDicePositionY(0.74);
			break;
		default:
			// Leaves the dice cells at 0 and the fractions at 0.0.
			Log.e("setDicePositions", "Illegal playerNr");
			break;
		}
	}
	
	public int getResourceId()
	{
		return resourceId;
	}
	
	/**
	 * The argument is ignored, and the player's own array comes back, so writes to it change this
	 * player's start cells.
	 */
	public int[] getStartPositions(int playerNr)
	{
		return startPositions;
	}
	
	public int getPlayerNr() {
		return playerNr;
	}

	public void setPlayerNr(int playerNr) {
		this.playerNr = playerNr;
	}

	/**
	 * Returns the live array, so the adapters and callers see and change the same Piece objects.
	 */
	public Piece[] getPieces() {
		return pieces;
	}
	
	public void setPieces(Piece[] pieces) {
		this.pieces = pieces;
	}
	
	public String getName() {
		return playerName;
	}

	public String getPlayerType() {
		return playerType;
	}

	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}

	public boolean isDiceHolder() {
		return diceHolder;
	}

	public void setDiceHolder(boolean diceHolder) {
		this.diceHolder = diceHolder;
	}

	public double getDicePositionX() {
		return dicePositionX;
	}

	public void setDicePositionX(double dicePositionX) {
		this.dicePositionX = dicePositionX;
	}

	public double getDicePositionY() {
		return dicePositionY;
	}

	public void setDicePositionY(double dicePositionY) {
		this.dicePositionY = dicePositionY;
	}

	public int getFinishedPieces() {
		return finishedPieces;
	}

	public void setFinishedPieces(int finishedPieces) {
		this.finishedPieces = finishedPieces;
	}

	public void setStartThrowValue(int diceNr) {
		startThrowValue = diceNr;
	}

	public int getStartThrowValue() {
		return startThrowValue;
	}
	
	public void setStartThrow(boolean value) {
		startThrow = value;
	}
	
	public boolean getStartThrow() {
		return startThrow;
	}
}
