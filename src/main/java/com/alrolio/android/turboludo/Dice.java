/*
 * Loads the six die-face pictures from app resources and cuts each one into four equal quarter
 * bitmaps. The results go into a static table shared by every Dice, so each construction decodes
 * the faces again and overwrites the same slots. The class also rolls a random number from 1 to
 * the side count, and holds the last face value and a clickable flag that callers set and read.
 */
package com.alrolio.android.turboludo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Random;

public class Dice {
	private int diceNr;
	private int mSides = 6;
	private static final int NUM_OF_DICE_IMAGES = 6;
	private static final int NUM_OF_SUB_IMAGES  = 4;
	/**
	 * Indexed as [face][quarter], with face 0 holding dice_one; quarters are 0 top-left, 1
	 * top-right, 2 bottom-left and 3 bottom-right of that face.
	 */
	public static Bitmap[][] diceImage = new Bitmap[NUM_OF_DICE_IMAGES][NUM_OF_SUB_IMAGES];
	private static Bitmap[] originalDiceImage = new Bitmap[NUM_OF_DICE_IMAGES];	
	private Random random;
	private Resources mRes;
	/**
	 * Boxed Boolean that starts as false.
	 */
	private Boolean clickable = false;
	
	public int getDiceNr() {
		return diceNr;
	}
	
	public void setDiceNr(int diceNr) {
		this.diceNr = diceNr;
	}

	public Dice(int sides, Resources res) {
		this.mSides = sides;
		this.mRes = res;
    	originalDiceImage[0] = BitmapFactory.decodeResource(mRes, R.drawable.dice_one);
    	originalDiceImage[1] = BitmapFactory.decodeResource(mRes, R.drawable.dice_two);
    	originalDiceImage[2] = BitmapFactory.decodeResource(mRes, R.drawable.dice_three);
    	originalDiceImage[3] = BitmapFactory.decodeResource(mRes, R.drawable.dice_four);
    	originalDiceImage[4] = BitmapFactory.decodeResource(mRes, R.drawable.dice_five);
    	originalDiceImage[5] = BitmapFactory.decodeResource(mRes, R.drawable.dice_six);
    	
    	// Split every die image into its four quarters
    	for (int i = 0; i < NUM_OF_DICE_IMAGES; i++) {
        	// Half sizes use integer division, so a 101-pixel-wide face gives 50-pixel quarters
        	// starting at x 0 and x 50, and its last pixel column lands in no quarter.
        	diceImage[i][0] = Bitmap.createBitmap(originalDiceImage[i], 0, 0,
        									 originalDiceImage[i].getWidth()/2,
        									 originalDiceImage[i].getHeight()/2);
        	diceImage[i][1] = Bitmap.createBitmap(originalDiceImage[i], originalDiceImage[i].getWidth()/2, 0,
					 originalDiceImage[i].getWidth()/2,
					 originalDiceImage[i].getHeight()/2);
        	diceImage[i][2] = Bitmap.createBitmap(originalDiceImage[i], 0, originalDiceImage[i].getHeight()/2,
						 originalDiceImage[i].getWidth()/2,
						 originalDiceImage[i].getHeight()/2);
        	diceImage[i][3] = Bitmap.createBitmap(originalDiceImage[i], originalDiceImage[i].getWidth()/2, originalDiceImage[i].getHeight()/2,
						 originalDiceImage[i].getWidth()/2,
						 originalDiceImage[i].getHeight()/2);
    	}
	}
	
	/**
	 * nextInt(mSides) yields 0 to mSides-1, and adding 1 shifts that to 1 to mSides; with 6 sides,
	 * 0 to 5 becomes 1 to 6. A side count of zero or less makes nextInt throw
	 * IllegalArgumentException.
	 */
	public int rollDice() {
		random = new Random();
		return random.nextInt(mSides) + 1;
	}
	
	public Boolean isClickable() {
		return clickable;
	}
	
	public void setClickable(Boolean clickable) {
		this.clickable = clickable;
	}
}
