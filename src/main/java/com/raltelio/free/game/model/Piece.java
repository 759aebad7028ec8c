package com.raltelio.free.game.model;

/** One piece of a puzzle. Its top-left cell on the board is (x + dx, y + dy). */
public class Piece {

	/** The piece's cells inside its bounding box, [row][column]. */
	public boolean[][] cells;
	public int width;
	public int height;
	public int color;
	/** The piece's top-left cell inside the solved puzzle. */
	public int dx;
	public int dy;
	/** Where the puzzle frame that the piece belongs to stands on the board. */
	public int x;
	public int y;

	Piece(int[] row, int number) {
		int w = row[0];
		int minX = w, minY = row[1], maxX = -1, maxY = -1;
		for (int i = 0; i < row.length - 2; i++) {
			if (row[i + 2] == number) {
				minX = Math.min(minX, i % w);
				maxX = Math.max(maxX, i % w);
				minY = Math.min(minY, i / w);
				maxY = Math.max(maxY, i / w);
			}
		}
		dx = minX;
		dy = minY;
		width = maxX - minX + 1;
		height = maxY - minY + 1;
		cells = new boolean[height][width];
		for (int i = 0; i < row.length - 2; i++) {
			if (row[i + 2] == number) {
				cells[i / w - dy][i % w - dx] = true;
			}
		}
		color = number;
	}

	/** Whether the piece covers the board cell (col, row). */
	public boolean covers(int col, int row) {
		int cx = col - x - dx;
		int cy = row - y - dy;
		return cx >= 0 && cy >= 0 && cx < width && cy < height && cells[cy][cx];
	}
}
