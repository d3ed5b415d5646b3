package com.alrolio.android.turboludo;

/**
 * One of a player's four pieces: the board position it stands on, the home cell it started from,
 * the steps it has walked (points), whether the current throw can move it, and whether its
 * fade-out in the centre has been shown.
 */
public class Piece {
	private int position;
	private int startPosition;
	private int points = 0;
	private boolean canBeMoved = false;
	private boolean finished = false;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public boolean getCanBeMoved() {
		return canBeMoved;
	}

	public void setCanBeMoved(boolean canBeMoved) {
		this.canBeMoved = canBeMoved;
	}

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
