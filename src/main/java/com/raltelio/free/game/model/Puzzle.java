package com.raltelio.free.game.model;

import java.util.ArrayList;
import java.util.List;

/** A width x height frame split into pieces, built from one row of pieceTable. */
public class Puzzle {

	/** One row per puzzle: {width, height, p(0,0), p(1,0), ...}, each p the piece that covers that cell. */
	public static int[][] pieceTable;

	public int index;
	public int width;
	public int height;
	public List<Piece> pieces = new ArrayList<Piece>();

	public Puzzle(int index, int[] row) {
		this.index = index;
		width = row[0];
		height = row[1];
		int count = 0;
		for (int i = 2; i < row.length; i++) {
			count = Math.max(count, row[i] + 1);
		}
		for (int number = 0; number < count; number++) {
			pieces.add(new Piece(row, number));
		}
	}
}
