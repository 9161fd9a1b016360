package com.qualeza.example.casino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.qualeza.common.TiledLayer;

/**
 * The game's board: a tiled layer cut from the tile sheet (4 tiles of 16 px), its cells filled in
 * turn with tiles 1 to 4, drawn at a margin from the view's corner.
 */
public class GameBoard extends View {

	static final int TILE = 16, COLUMNS = 8, ROWS = 4, MARGIN = 8;

	final TiledLayer layer;

	public GameBoard(Context context) {
		super(context);
		Bitmap sheet = BitmapFactory.decodeResource(getResources(), R.drawable.tiles);
		layer = new TiledLayer(COLUMNS, ROWS, sheet, TILE);
		for (int row = 0; row < ROWS; row++)
			for (int column = 0; column < COLUMNS; column++)
				layer.setCell(column, row, 1 + (column + row) % 4);
		layer.setPosition(MARGIN, MARGIN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed size whatever the specs: 8 * 16 + 2 * 8 = 144 by 4 * 16 + 2 * 8 = 80 px, the board
		// with a margin on each side.
		setMeasuredDimension(COLUMNS * TILE + 2 * MARGIN, ROWS * TILE + 2 * MARGIN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		layer.paint(canvas);
	}
}
