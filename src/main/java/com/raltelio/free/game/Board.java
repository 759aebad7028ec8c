package com.raltelio.free.game;

import android.content.Context;

import java.util.Arrays;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.Puzzle;

/** A list of puzzles: one difficulty's rows of pieceTable with its progress, or a board from the server. */
public class Board {

	/** Puzzles of difficulty 0 to 8, in the order their rows stand in pieceTable. */
	public static final int[] LEVEL_COUNTS = {1000, 500, 500, 500, 500, 500, 500, 1000, 1000};

	final int[][] rows;
	final LevelProgress progress;

	Board(int[][] rows) {
		this(rows, null);
	}

	private Board(int[][] rows, LevelProgress progress) {
		this.rows = rows;
		this.progress = progress;
	}

	static Board forDifficulty(Context context, int difficulty) {
		int start = 0;
		for (int d = 0; d < difficulty; d++) {
			start += LEVEL_COUNTS[d];
		}
		return new Board(Arrays.copyOfRange(Puzzle.pieceTable, start, start + LEVEL_COUNTS[difficulty]),
				LevelProgress.load(context, difficulty));
	}

	static int countSolved(int difficulty) {
		return LevelProgress.load(App.instance, difficulty).solved.cardinality();
	}

	Puzzle getPuzzle(int index) {
		return new Puzzle(index, rows[index]);
	}

	int getLevelCount() {
		return rows.length;
	}

	boolean isCompleted(int index) {
		return progress != null && progress.solved.get(index);
	}

	/** The first three levels are open, and each solved level opens one more. */
	boolean isUnlocked(int index) {
		return progress == null || index < 3 + progress.solved.cardinality();
	}

	/** Stands the puzzle's frame, and so every piece in its solved place, at (x, y) on the board. */
	void place(Puzzle puzzle, int x, int y) {
		for (Piece piece : puzzle.pieces) {
			piece.x = x;
			piece.y = y;
		}
	}
}
