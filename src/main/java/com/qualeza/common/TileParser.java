/*
 * Cuts a sprite sheet into equal tiles and draws one tile, the current frame, at a position with
 * an optional flip or rotation. The constructors split the sheet either as a single horizontal
 * strip or as a grid numbered row by row. They also record the tile size that paint needs to keep
 * transformed tiles in place. Frame, transform, position and visibility are plain fields, set
 * before paint and kept until changed.
 */
package com.qualeza.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TileParser {

	protected Bitmap tiles[];

	/**
	 * Transform codes read by paint; any other value draws the tile unchanged.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR = 1;
	public static final int TRANS_ROT90 = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 4;
	public static final int TRANS_MIRROR_ROT90 = 5;
	public static final int TRANS_MIRROR_ROT180 = 6;
	public static final int TRANS_MIRROR_ROT270 = 7;

	/**
	 * Index into tiles drawn by paint; it is not range-checked.
	 */
	protected int mFrame;
	protected int mTransform;
	protected int mPosX;
	protected int mPosY;
	private int mTileWidth;
	private int mTileHeight;
	protected boolean mVisible = true;

	public TileParser(Bitmap source, int tileWidth) {
		tiles = parseTileMapX(source, tileWidth);
	}

	public TileParser(Bitmap source, int tileWidth, int tileHeight) {
		tiles = parseTileMapXY(source, tileWidth, tileHeight);
	}

	public void setTransform(int trn) {
		mTransform = trn;
	}

	
	public boolean isVisible(){
		return mVisible;		
	}
	
	public void setVisible(boolean vis){
		mVisible = vis;
	}
		
	
	/**
	 * Horizontal strip only: each tile spans the full source height. Leftover columns narrower
	 * than tileWidth are dropped.
	 */
	private Bitmap[] parseTileMapX(Bitmap source, int tileWidth) {
		mTileWidth = tileWidth;
		mTileHeight = source.getHeight();
		// Example: a 100 px wide sheet with 32 px tiles yields 3 tiles.
		Bitmap[] result = new Bitmap[source.getWidth() / tileWidth];
		// One pixel buffer is reused for every tile.
		int pixels[] = new int[tileWidth * source.getHeight()];
		for (int i = 0; i < result.length; i++) {
			// A stride of tileWidth packs the tile's region into the buffer row after row.
			source.getPixels(pixels, 0, tileWidth, i * tileWidth, 0, tileWidth, source.getHeight());
			result[i] = Bitmap.createBitmap(pixels, tileWidth, source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		return result;
	}

	private Bitmap[] parseTileMapXY(Bitmap source, int tileWidth, int tileHeight) {

		mTileWidth = tileWidth;
		mTileHeight = tileHeight;

		int tilesOnX = source.getWidth() / tileWidth;
		int tilesOnY = source.getHeight() / tileHeight;

		Bitmap[] result = new Bitmap[tilesOnX * tilesOnY];
		int pixels[] = new int[tileWidth * tileHeight];

		for (int y = 0; y < tilesOnY; y++)
			for (int x = 0; x < tilesOnX; x++) {
				source.getPixels(pixels, 0, tileWidth, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
				// Example: with 4 tiles per row, column 1 of row 2 becomes index 9.
				result[y * tilesOnX + x] = Bitmap.createBitmap(pixels, tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
			}
		return result;
	}

	public Bitmap getTile(int index) {
		return tiles[index];
	}

	public void setFrame(int frm) {
		mFrame = frm;
	}

	public int getFrame() {
		return mFrame;
	}

	public void setPosition(int posx, int posy) {
		mPosX = posx;
		mPosY = posy;
	}

	public void paint(Canvas canvas) {
		if (mVisible) {
			canvas.save();
			canvas.translate(mPosX, mPosY);

			// Each case keeps the transformed tile inside the box that starts at the position,
			// with width and height swapped for quarter turns.
			switch (mTransform) {
			case TRANS_NONE:
				break;

			case TRANS_MIRROR_ROT180:
				// Mirroring after a half turn amounts to a vertical flip, mapping (x, y) to (x,
				// tileHeight - y).
				canvas.translate(mTileWidth, 0);
				canvas.scale(-1, 1);

				canvas.translate(mTileWidth, mTileHeight);
				canvas.rotate(180.0f);
				break;

			case TRANS_MIRROR_ROT270:
				// Mirroring and then rotating 270 degrees already lands the tile in the positive
				// quadrant, so no shift is needed.
				canvas.rotate(270.0f);
				canvas.scale(-1, 1);
				break;

			case TRANS_MIRROR_ROT90:
				canvas.translate(mTileHeight, 0);
				canvas.rotate(90.0f);

				canvas.translate(mTileWidth, 0);
				canvas.scale(-1, 1);
				break;

			case TRANS_MIRROR:
				canvas.translate(mTileWidth, 0);
				canvas.scale(-1, 1);
				break;

			case TRANS_ROT90:
				// A 90 degree clockwise turn moves the tile to x from -tileHeight to 0; the shift
				// brings it back to 0 through tileHeight.
				canvas.translate(mTileHeight, 0);
				canvas.rotate(90.0f);
				break;

			case TRANS_ROT180:
				canvas.translate(mTileWidth, mTileHeight);
				canvas.rotate(180.0f);
				break;

			case TRANS_ROT270:
				canvas.translate(0, mTileWidth);
				canvas.rotate(270.0f);
				break;
			}
			canvas.drawBitmap(tiles[mFrame], 0, 0, null);
			canvas.restore();
		}
	}

	// accessors
	public int getY() {
		return mPosY;
	}

	public int getX() {
		return mPosX;
	}

	/**
	 * Size of tile 0 untransformed; quarter-turn transforms swap the extent that is actually
	 * drawn.
	 */
	public int getWidth() {
		return tiles[0].getWidth();
	}

	public int getHeight() {
		return tiles[0].getHeight();
	}

}
