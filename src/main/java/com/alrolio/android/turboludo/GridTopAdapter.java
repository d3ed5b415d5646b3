/*
 * Feeds eleven cells to a strip of finished-piece markers for Red and Blue. A player's piece
 * counts as finished when its position equals endPosition. Red markers fill cells 0 to 3 and Blue
 * markers fill cells 10 down to 7. Each getView call rebuilds the counts from the shared player
 * list, so redrawing the grid picks up the current state.
 */
package com.alrolio.android.turboludo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GridTopAdapter extends BaseAdapter {

	private Context mContext;
	private List<Player> players = new ArrayList<Player>();
	View myViewUp;
	/**
	 * Finish cell index, matching the other adapters. It is public and static, so a change reaches
	 * every instance.
	 */
	public static int endPosition = 60;
	int redPiecesOut = 0;
	int bluePiecesOut = 0;

    public GridTopAdapter(Context c, List<Player> players) {
        mContext = c;
        this.players = players;
    }

    static class ViewHolderUp {
        public SquareImageView squareImageView;
        public ImageView pieceOutImage;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Every call inflates a new grid_item instead of recycling convertView. The holder is stored
     * as the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	myViewUp = convertView;
    	ViewHolderUp viewHolderUp = new ViewHolderUp();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myViewUp = inflater.inflate(R.layout.grid_item, parent, false);
		viewHolderUp.squareImageView = (SquareImageView) myViewUp.findViewById(R.id.grid_item_square);
		viewHolderUp.pieceOutImage = (ImageView) myViewUp.findViewById(R.id.grid_item_piece_out);
		viewHolderUp.squareImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolderUp.pieceOutImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolderUp.squareImageView.setPadding(0, 0, 0, 0);
		viewHolderUp.pieceOutImage.setPadding(3, 3, 3, 3);
		myViewUp.setTag(viewHolderUp);
		viewHolderUp.squareImageView.setImageResource(mThumbIds[position]);
		// Reset per call because the counters are fields. Otherwise finished pieces would be
		// counted again for each cell drawn.
		redPiecesOut = 0;
		bluePiecesOut = 0;
	
		for (Player player : players) {
			for (Piece p : player.getPieces()) {
				// Uses reference equality on names. This matches because Player sets these exact
				// literals, and Java interns identical literals.
				if ((player.getName() == "Red") && (p.getPosition() == endPosition)) {
					redPiecesOut ++;
				} else if ((player.getName() == "Blue") && (p.getPosition() == endPosition)){
					bluePiecesOut ++;
				}
			}
			// Runs once each player's pieces are counted. Cell n gets a red marker when more than
			// n Red pieces are finished; three finished pieces light cells 0, 1 and 2.
			if ((player.getName() == "Red") && (((position == 0) && (redPiecesOut > 0)) || ((position == 1) && (redPiecesOut > 1)) ||
				((position == 2) && (redPiecesOut > 2)) || ((position == 3) && (redPiecesOut > 3)))) {
					viewHolderUp.pieceOutImage.setImageResource(R.drawable.red_player);
			} 
			// Blue counts down from cell 10: one finished piece lights 10, and four light 10
			// through 7.
			if ((player.getName() == "Blue") && (((position == 10) && (bluePiecesOut > 0)) || ((position == 9) && (bluePiecesOut > 1)) ||
				((position == 8) && (bluePiecesOut > 2)) || ((position == 7) && (bluePiecesOut > 3)))) {
					viewHolderUp.pieceOutImage.setImageResource(R.drawable.blue_player);
			}
		}
		return myViewUp;
    }

    /**
     * Eleven entries, which fixes getCount and the valid positions at 0 to 10.
     */
    private Integer[] mThumbIds = {
    		R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, 
    		R.drawable.empty_bg
    };
}
