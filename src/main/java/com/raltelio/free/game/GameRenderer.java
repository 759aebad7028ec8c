package com.raltelio.free.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import com.raltelio.free.game.model.Piece;

/** Draws pieces: the piece style sets the cells' corner rounding, the theme their outline. */
public class GameRenderer {

	/** One colour for each piece number. */
	private static final int[] COLORS = {0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835, 0xff8e24aa,
			0xfffb8c00, 0xff00acc1, 0xff6d4c41, 0xffd81b60, 0xff7cb342};

	/** A board is 14 cells wide. */
	public int cellSize;
	private float density;
	int puzzleType;
	boolean animated;
	String theme = "light";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Pieces already drawn in the current style; a board redraws them on every move of a drag. */
	private final Map<Piece, Bitmap> rendered = new HashMap<Piece, Bitmap>();

	static GameRenderer create(Context context, int shortSide, int longSide) {
		GameRenderer renderer = new GameRenderer();
		renderer.cellSize = shortSide / 14;
		renderer.density = context.getResources().getDisplayMetrics().density;
		return renderer;
	}

	void update(int puzzleType, boolean animated, String theme) {
		this.puzzleType = puzzleType;
		this.animated = animated;
		this.theme = theme;
		rendered.clear();
	}

	/** The piece's cells in its colour, with a margin of 6 dp on every side. */
	Bitmap renderPiece(Piece piece) {
		Bitmap cached = rendered.get(piece);
		if (cached != null) {
			return cached;
		}
		int margin = (int) (6 * density);
		Bitmap bmp = Bitmap.createBitmap(piece.width * cellSize + 2 * margin,
				piece.height * cellSize + 2 * margin, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		float radius = cellSize * puzzleType / 6f;
		paint.setStrokeWidth(1.5f * density);
		for (int cy = 0; cy < piece.height; cy++) {
			for (int cx = 0; cx < piece.width; cx++) {
				if (piece.cells[cy][cx]) {
					RectF cell = new RectF(margin + cx * cellSize + 1, margin + cy * cellSize + 1,
							margin + (cx + 1) * cellSize - 1, margin + (cy + 1) * cellSize - 1);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(COLORS[piece.color % COLORS.length]);
					canvas.drawRoundRect(cell, radius, radius, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(theme.startsWith("light") ? 0xff222222 : 0xffeeeeee);
					canvas.drawRoundRect(cell, radius, radius, paint);
				}
			}
		}
		rendered.put(piece, bmp);
		return bmp;
	}
}
