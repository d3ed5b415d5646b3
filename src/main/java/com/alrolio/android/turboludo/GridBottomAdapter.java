/*
 * Feeds eleven cells to a strip of finished-piece markers. Each cell shows an empty background.
 * For Yellow and Green, an extra marker appears for each of that player's pieces whose position
 * equals endPosition. Yellow markers fill cells 0 to 3 from the left and Green markers fill cells
 * 10 down to 7. The counts are rebuilt on every getView call from the shared player list, so the
 * strip shows the latest positions whenever the grid redraws.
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

public class GridBottomAdapter extends BaseAdapter {

	private Context mContext;
	private List<Player> players = new ArrayList<Player>();
	View myViewBottom;
	/**
	 * Index treated as the finish cell, the same value the other adapters use. It is public and
	 * static, so a change here affects every instance.
	 */
	public static int endPosition = 60;
	int greenPiecesOut = 0;
	int yellowPiecesOut = 0;

    public GridBottomAdapter(Context c, List<Player> players) {
        mContext = c;
        this.players = players;
    }
    
    static class ViewHolderBottom {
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
     * Inflates a fresh grid_item on each call and never reuses convertView. The holder is attached
     * as the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	myViewBottom = convertView;
    	ViewHolderBottom viewHolderBottom = new ViewHolderBottom();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myViewBottom = inflater.inflate(R.layout.grid_item, parent, false);
		viewHolderBottom.squareImageView = (SquareImageView) myViewBottom.findViewById(R.id.grid_item_square);
		viewHolderBottom.pieceOutImage = (ImageView) myViewBottom.findViewById(R.id.grid_item_piece_out);
		viewHolderBottom.squareImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolderBottom.pieceOutImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolderBottom.squareImageView.setPadding(0, 0, 0, 0);
		viewHolderBottom.pieceOutImage.setPadding(3, 3, 3, 3);
		myViewBottom.setTag(viewHolderBottom);
		viewHolderBottom.squareImageView.setImageResource(mThumbIds[position]);
		// The counters are instance fields shared by all calls, so they are zeroed here. Without
		// this, totals would carry over from the previous cell.
		greenPiecesOut = 0;
		yellowPiecesOut = 0;
		
		for (Player player : players) {
			for (Piece p : player.getPieces()) {
				// Names are compared with ==, which matches here because Player assigns these same
				// string literals, and Java interns identical literals.
				if ((player.getName() == "Green") && (p.getPosition() == endPosition)) {
					greenPiecesOut ++;
				} else if ((player.getName() == "Yellow") && (p.getPosition() == endPosition)){
					yellowPiecesOut ++;
				}
			}
			// Checked after each player's pieces are counted. Cell n shows the marker once the
			// count exceeds n, so two Yellow pieces finished light cells 0 and 1.
			if ((player.getName() == "Yellow") && (((position == 0) && (yellowPiecesOut > 0)) || ((position == 1) && (yellowPiecesOut > 1)) ||
				((position == 2) && (yellowPiecesOut > 2)) || ((position == 3) && (yellowPiecesOut > 3)))) {
					viewHolderBottom.pieceOutImage.setImageResource(R.drawable.yellow_player);
			} 
			// Green fills from the right: three finished pieces light cells 10, 9 and 8.
			if ((player.getName() == "Green") && (((position == 10) && (greenPiecesOut > 0)) || ((position == 9) && (greenPiecesOut > 1)) ||
				((position == 8) && (greenPiecesOut > 2)) || ((position == 7) && (greenPiecesOut > 3)))) {
					viewHolderBottom.pieceOutImage.setImageResource(R.drawable.green_player);
			}
		}
		return myViewBottom;
    }

    /**
     * Its length, eleven, sets getCount, so position always falls within 0 to 10.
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
