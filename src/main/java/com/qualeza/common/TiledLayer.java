/*
 * Lays a rows-by-columns grid over the tiles cut by its parent and draws each non-empty cell. Each
 * cell goes at the layer position, offset by its column and row times the cell size. The parent's
 * frame and transform are ignored.
 */
package com.qualeza.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Grid of cells, each drawing a tile from the parsed sheet.
 */
public class TiledLayer extends TileParser {

	private int[][] mCells;
	private int mColumns;
	private int mRows;
	private int mCellWidth;
	private int mCellHeight;

	public TiledLayer(int columns, int rows, Bitmap source, int tileWidth) {
		super(source, tileWidth);
		mColumns = columns;
		mRows = rows;
		// Cells are stored row first, while setCell and getCell take the column first.
		mCells = new int[mRows][mColumns];
		// Cell size is taken from tile 0.
		mCellWidth = this.tiles[0].getWidth();
		mCellHeight = this.tiles[0].getHeight();
	}

	public TiledLayer(int columns, int rows, Bitmap source, int tileWidth, int tileHeight) {
		super(source, tileWidth, tileHeight);
		mColumns = columns;
		mRows = rows;
		mCells = new int[mRows][mColumns];
		mCellWidth = this.tiles[0].getWidth();
		mCellHeight = this.tiles[0].getHeight();
	}

	@Override
	public void setPosition(int posX, int posY) {
		mPosX = posX;
		mPosY = posY;
	}

	public void setCell(int column, int row, int value) {
		mCells[row][column] = value;
	}

	public int getCell(int column, int row) {
		return mCells[row][column];
	}

	@Override
	public void paint(Canvas canvas) {
		if (mVisible) {

			// Example: value 3 at column 2, row 1 with 16 px tiles draws tiles[2] at (mPosX + 32,
			// mPosY + 16).
			for (int y = 0; y < mRows; y++) {
				for (int x = 0; x < mColumns; x++) {

					// cell values are 1-based tile indices, 0 means empty
					if (mCells[y][x] > 0)
						canvas.drawBitmap(tiles[mCells[y][x] - 1], mPosX + mCellWidth * x, mPosY + mCellHeight * y, null);
				}
			}
		}
	}
}
