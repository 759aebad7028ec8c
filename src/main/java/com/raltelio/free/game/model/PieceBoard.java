package com.raltelio.free.game.model;

import java.util.ArrayList;
import java.util.List;

/** The playing board: a puzzle's target frame and its pieces, the last one drawn on top. */
public class PieceBoard {

	public Puzzle puzzle;
	public List<Piece> pieces;
	public int cols;
	public int rows;
	/** The frame stands where the puzzle was placed before the board was made. */
	public int frameX;
	public int frameY;

	public PieceBoard(Puzzle puzzle, int cols, int rows) {
		this.puzzle = puzzle;
		this.cols = cols;
		this.rows = rows;
		pieces = new ArrayList<Piece>(puzzle.pieces);
		frameX = pieces.get(0).x;
		frameY = pieces.get(0).y;
	}

	/**
	 * Lays the pieces out for play: each goes to the first spot, row by row, where it stays on the
	 * board and covers neither the frame nor another piece. A piece that finds none goes to the
	 * bottom left corner.
	 */
	public void layOut() {
		boolean[][] used = new boolean[rows][cols];
		for (int r = frameY; r < frameY + puzzle.height; r++) {
			for (int c = frameX; c < frameX + puzzle.width; c++) {
				used[r][c] = true;
			}
		}
		for (Piece piece : puzzle.pieces) {
			moveTo(piece, 0, rows - piece.height);
			search:
			for (int r = 0; r + piece.height <= rows; r++) {
				for (int c = 0; c + piece.width <= cols; c++) {
					if (fits(piece, c, r, used)) {
						moveTo(piece, c, r);
						break search;
					}
				}
			}
			for (int cy = 0; cy < piece.height; cy++) {
				for (int cx = 0; cx < piece.width; cx++) {
					used[piece.y + piece.dy + cy][piece.x + piece.dx + cx] |= piece.cells[cy][cx];
				}
			}
		}
	}

	private static boolean fits(Piece piece, int col, int row, boolean[][] used) {
		for (int cy = 0; cy < piece.height; cy++) {
			for (int cx = 0; cx < piece.width; cx++) {
				if (piece.cells[cy][cx] && used[row + cy][col + cx]) {
					return false;
				}
			}
		}
		return true;
	}

	/** The topmost piece that covers the board cell (col, row), or null. */
	public Piece pieceAt(int col, int row) {
		for (int i = pieces.size() - 1; i >= 0; i--) {
			if (pieces.get(i).covers(col, row)) {
				return pieces.get(i);
			}
		}
		return null;
	}

	/** Moves the piece's top-left cell to (col, row), kept on the board, and puts it on top. */
	public void moveTo(Piece piece, int col, int row) {
		col = Math.max(0, Math.min(col, cols - piece.width));
		row = Math.max(0, Math.min(row, rows - piece.height));
		piece.x = col - piece.dx;
		piece.y = row - piece.dy;
		pieces.remove(piece);
		pieces.add(piece);
	}

	/** The first piece that stands away from its solved place, or null. */
	public Piece misplacedPiece() {
		for (Piece piece : pieces) {
			if (piece.x != frameX || piece.y != frameY) {
				return piece;
			}
		}
		return null;
	}

	/** Whether the pieces cover the frame exactly, in any arrangement. */
	public boolean isSolved() {
		boolean[][] covered = new boolean[puzzle.height][puzzle.width];
		for (Piece piece : pieces) {
			for (int cy = 0; cy < piece.height; cy++) {
				for (int cx = 0; cx < piece.width; cx++) {
					if (!piece.cells[cy][cx]) {
						continue;
					}
					int fx = piece.x + piece.dx + cx - frameX;
					int fy = piece.y + piece.dy + cy - frameY;
					if (fx < 0 || fy < 0 || fx >= puzzle.width || fy >= puzzle.height || covered[fy][fx]) {
						return false;
					}
					covered[fy][fx] = true;
				}
			}
		}
		return true;
	}
}
