/*
 * Part of the stand-in game server: makes puzzles by splitting a rectangle into connected pieces.
 * Its main writes the app's level data, res/raw/pd.
 */
package gameserver;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.raltelio.free.game.Board;
import com.raltelio.free.game.LevelsUN;

public class LevelGenerator {

	private final Random random;

	public LevelGenerator(Random random) {
		this.random = random;
	}

	/**
	 * A row {width, height, p(0,0), p(1,0), ...}: each piece grows from its own seed cell, and the
	 * smallest piece that can grow takes a free neighbour cell next, until every cell is taken.
	 */
	public int[] generate(int width, int height, int blocks) {
		int[] cells = new int[width * height];
		Arrays.fill(cells, -1);
		int[] sizes = new int[blocks];
		for (int p = 0; p < blocks; p++) {
			int c;
			do {
				c = random.nextInt(cells.length);
			} while (cells[c] >= 0);
			cells[c] = p;
			sizes[p] = 1;
		}
		for (int left = cells.length - blocks; left > 0; left--) {
			int best = -1;
			List<Integer> bestFree = null;
			int start = random.nextInt(blocks);
			for (int k = 0; k < blocks; k++) {
				int p = (start + k) % blocks;
				if (best < 0 || sizes[p] < sizes[best]) {
					List<Integer> free = freeNeighbours(cells, width, p);
					if (!free.isEmpty()) {
						best = p;
						bestFree = free;
					}
				}
			}
			cells[bestFree.get(random.nextInt(bestFree.size()))] = best;
			sizes[best]++;
		}
		int[] row = new int[cells.length + 2];
		row[0] = width;
		row[1] = height;
		System.arraycopy(cells, 0, row, 2, cells.length);
		return row;
	}

	private static List<Integer> freeNeighbours(int[] cells, int width, int piece) {
		List<Integer> free = new ArrayList<Integer>();
		for (int c = 0; c < cells.length; c++) {
			if (cells[c] == piece) {
				int x = c % width;
				if (x > 0 && cells[c - 1] < 0) free.add(c - 1);
				if (x < width - 1 && cells[c + 1] < 0) free.add(c + 1);
				if (c >= width && cells[c - width] < 0) free.add(c - width);
				if (c + width < cells.length && cells[c + width] < 0) free.add(c + width);
			}
		}
		return free;
	}

	/** A puzzle of the given block count, its size a random LevelsUN.LEVELS row of that count. */
	public int[] generate(int blocks, int maxWidth) {
		List<byte[]> sizes = new ArrayList<byte[]>();
		for (byte[] level : LevelsUN.LEVELS) {
			if (level[2] == blocks && level[0] <= maxWidth) {
				sizes.add(level);
			}
		}
		byte[] size = sizes.get(random.nextInt(sizes.size()));
		return generate(size[0], size[1], blocks);
	}

	/** Writes pd: difficulty d from 1 to 6 has d + 3 pieces, 7 has 9, 8 has 10, 0 has 4 or 5 and is at most 5 wide. */
	public static void main(String[] args) throws Exception {
		LevelGenerator generator = new LevelGenerator(new Random(2026));
		List<int[]> rows = new ArrayList<int[]>();
		for (int d = 0; d < Board.LEVEL_COUNTS.length; d++) {
			for (int i = 0; i < Board.LEVEL_COUNTS[d]; i++) {
				int blocks = d == 0 ? 4 + generator.random.nextInt(2) : d <= 6 ? d + 3 : d + 2;
				rows.add(generator.generate(blocks, d == 0 ? 5 : 10));
			}
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[0]));
		out.writeObject(rows.toArray(new int[0][]));
		out.close();
	}
}
