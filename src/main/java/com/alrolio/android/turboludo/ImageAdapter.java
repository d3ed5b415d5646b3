/*
 * Draws the main board, one cell per entry of a 121-entry background table. On top of each
 * background it paints the image of any player piece whose position equals the cell index. Movable
 * pieces get a glow animation. A piece that has just reached the middle cell, endPosition 60, gets
 * a fade-out and is marked finished. getView therefore writes to the model as well as reading it,
 * and the fade plays only once per piece.
 */
package com.alrolio.android.turboludo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Player> players = new ArrayList<Player>();
	View myView;
	/**
	 * Index 60 is the middle of the 121-entry table, since (121 - 1) / 2 = 60. It is public and
	 * static, like the same field in the grid adapters.
	 */
	public static int endPosition = 60;
	Animation animGlow;
	Animation animFadeOut;
	
    public ImageAdapter(Context c, List<Player> players) {
        mContext = c;
        this.players = players;
        // Loaded once here, so every cell that glows or fades shares these two Animation objects.
        animGlow = AnimationUtils.loadAnimation(mContext, R.anim.glow);
        animFadeOut  = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    }
    
    static class ViewHolder {
        public SquareImageView imageView;
        public ImageView pieceImage;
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
     * Inflates a new grid_item for every position and does not recycle convertView. The holder is
     * stored as the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	myView = convertView;
    	ViewHolder viewHolder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.grid_item, parent, false);
        if (viewHolder.imageView == null) {
            viewHolder.imageView = (SquareImageView) myView.findViewById(R.id.grid_item_square);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.imageView.setPadding(0, 0, 0, 0);
            
            viewHolder.pieceImage = (ImageView) myView.findViewById(R.id.grid_item_piece);
            viewHolder.pieceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Padding of 6 on each side keeps the piece image inside the square background.
            viewHolder.pieceImage.setPadding(6, 6, 6, 6);
            
        }
		myView.setTag(viewHolder);
		viewHolder.imageView.setImageResource(mThumbIds[position]);
		viewHolder.imageView.setPadding(0, 0, 0, 0);
		
		// Walks every piece of every player. When several pieces sit on one cell, the last one
		// visited sets the image and any animation.
		for (Player player : players) {
			for (Piece p : player.getPieces()) {
				// The normal case covers any cell except the finish. The player's resource id
				// chooses the piece colour.
				if ((position == p.getPosition()) && (position != endPosition)) {
					viewHolder.pieceImage.setImageResource(player.getResourceId());
					// The glow shows the piece can move with the current roll, as reported by
					// getCanBeMoved.
					if (p.getCanBeMoved() == true)
						viewHolder.pieceImage.startAnimation(animGlow);
				}
				// Handles only the first draw after a piece lands on cell 60 with getFinished
				// still false.
				if ((position == p.getPosition()) && (position == endPosition) && p.getFinished() == false) {
					viewHolder.pieceImage.setImageResource(player.getResourceId());
					viewHolder.pieceImage.startAnimation(animFadeOut);
					// Once finished, later redraws of cell 60 skip this piece, so it neither fades
					// again nor stays painted there.
					p.setFinished(true);
				}
			}
		}
		return myView;
    }

    /**
     * The table holds 121 entries, which sets getCount. The coloured corner entries line up with
     * the start cells that Player assigns: red_bg at 0, 1, 11 and 12, blue_bg at 9, 10, 20 and 21,
     * green_bg at 108, 109, 119 and 120, and yellow_bg at 99, 100, 110 and 111.
     */
    private Integer[] mThumbIds = {
    		R.drawable.red_bg, R.drawable.red_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.white_bg, R.drawable.blue_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.blue_bg, R.drawable.blue_bg,
    		R.drawable.red_bg, R.drawable.red_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.blue_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.blue_bg, R.drawable.blue_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.blue_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.blue_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.red_bg, R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.blue_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.red_bg, R.drawable.red_bg, R.drawable.red_bg,
    		R.drawable.red_bg, R.drawable.white_bg, R.drawable.green_bg,
    		R.drawable.green_bg, R.drawable.green_bg, R.drawable.green_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.yellow_bg, R.drawable.white_bg,
    		R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg, R.drawable.green_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.yellow_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.yellow_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.yellow_bg, R.drawable.yellow_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.white_bg, R.drawable.yellow_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.green_bg, R.drawable.green_bg,
    		R.drawable.yellow_bg, R.drawable.yellow_bg, R.drawable.empty_bg, R.drawable.empty_bg,
    		R.drawable.yellow_bg, R.drawable.white_bg, R.drawable.white_bg,
    		R.drawable.empty_bg, R.drawable.empty_bg, R.drawable.green_bg, R.drawable.green_bg
    };
}
