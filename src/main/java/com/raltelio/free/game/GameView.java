/*
 * Draws Main's PieceBoard over the app background and lets a finger drag its pieces. Pieces are
 * painted in list order, so the last, which moveTo puts there, lies on top and pieceAt finds it
 * first. A drag grabs the topmost piece under the finger, moves it by whole cells on each later
 * event and, on release, has Main check for a solve.
 */
package com.raltelio.free.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.PieceBoard;

/** Shows Main's board: the background, the target frame and every piece; a finger drags a piece cell by cell. */
public class GameView extends View {

	PieceBoard board;
	private Piece dragged;
	private int grabX;
	private int grabY;
	private final Paint paint = new Paint();

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (App.instance.background != null) {
			canvas.drawBitmap(App.instance.background, 0, 0, null);
		}
		if (board == null) {
			return;
		}
		GameRenderer renderer = App.instance.game;
		int cell = renderer.cellSize;
		Rect frame = new Rect(board.frameX * cell, board.frameY * cell, (board.frameX + board.puzzle.width) * cell,
				(board.frameY + board.puzzle.height) * cell);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x55888888);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * App.instance.density);
		paint.setColor(0xff444444);
		canvas.drawRect(frame, paint);
		int margin = (int) (6 * App.instance.density);
		for (Piece piece : board.pieces) {
			canvas.drawBitmap(renderer.renderPiece(piece), (piece.x + piece.dx) * cell - margin,
					(piece.y + piece.dy) * cell - margin, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (board == null) {
			return false;
		}
		int cell = App.instance.game.cellSize;
		// Touches become board cells; floor keeps a slightly negative coordinate from rounding up
		// to cell 0.
		int col = (int) Math.floor(ev.getX() / cell);
		int row = (int) Math.floor(ev.getY() / cell);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragged = board.pieceAt(col, row);
			if (dragged != null) {
				// Keeps which cell of the piece was grabbed: a touch in column 5 of a piece whose
				// top-left cell is column 3 gives 2, so later moves keep that cell under the
				// finger.
				grabX = col - dragged.x - dragged.dx;
				grabY = row - dragged.y - dragged.dy;
			}
		} else if (dragged != null) {
			board.moveTo(dragged, col - grabX, row - grabY);
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				dragged = null;
				((Main) getContext()).checkSolved();
			}
		}
		return true;
	}
}
