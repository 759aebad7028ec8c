/*
 * Robolectric tests for the game model, the difficulty and level pickers, and the help and options
 * rendering. Helpers save progress into App.instance's stored LevelProgress before an activity is
 * built, so the activity loads that state when it starts. Pixel checks draw views into bitmaps in
 * native graphics mode and compare colours or whole bitmaps rather than reading widget state. Each
 * launch helper calls initGame first so Puzzle.pieceTable is filled before any Board or Puzzle is
 * read.
 */
package com.raltelio.free.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.PieceBoard;
import com.raltelio.free.game.model.Puzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsTest {

	/**
	 * solved is a bit set, so set(0, n) marks levels 0 to n-1; for example solved(1, 100) marks
	 * levels 0 to 99. Saving is needed for a later load, such as the one an activity makes, to see
	 * it.
	 */
	static void solved(int diff, int n) {
		LevelProgress lp = LevelProgress.load(App.instance, diff);
		lp.solved.set(0, n);
		LevelProgress.save(App.instance, lp);
	}

	/**
	 * setup() runs the activity through create, start and resume, so the grid and page label are
	 * filled when this returns.
	 */
	static Levels levels(int diff, int page) {
		App.instance.initGame();
		return Robolectric.buildActivity(Levels.class, new Intent().putExtra("diff", diff).putExtra("page", page)).setup().get();
	}

	/**
	 * The label holds the visible range, such as "101 - 200" for page 1.
	 */
	static String label(Levels l) {
		return ((TextView) l.findViewById(R.id.TextView01)).getText().toString();
	}

	/**
	 * The view is laid out at w x h before drawing; a view that was never laid out has zero size
	 * and would draw nothing.
	 */
	static Bitmap shot(View v, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.layout(0, 0, w, h);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * The cell is drawn at 60 x 60 and sampled at (30, 45). The loop shifts by 0, 8, 16 and 24 to
	 * compare each 8-bit channel separately, allowing a difference of 2 per channel for blending.
	 */
	static void cell(GridView g, int pos, int want) {
		int got = shot(g.getAdapter().getView(pos, null, g), 60, 60).getPixel(30, 45);
		for (int s = 0; s < 32; s += 8) {
			assertEquals(want >>> s & 255, got >>> s & 255, 2);
		}
	}

	/**
	 * Extra clicks past the first or last page must leave the range clamped, which the label check
	 * confirms.
	 */
	static void page(Levels l, int id, int times, String range) {
		for (int i = 0; i < times; i++) {
			l.findViewById(id).performClick();
		}
		assertEquals(range, label(l));
	}

	/**
	 * TestSupport.noServer is called before Main starts, so anything Main requests at launch runs
	 * under that setup.
	 */
	static Main main() {
		TestSupport.noServer();
		return Robolectric.setupActivity(Main.class);
	}

	/**
	 * Idling the main looper runs the work the dialog click posts, so the background and renderer
	 * have changed before the caller asserts.
	 */
	static void option(Main m, int which) {
		m.optionsButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This counts every true cell in every piece mask. The sum equals width * height only if the
	 * pieces cover the frame cell for cell.
	 */
	static int cells(Puzzle p) {
		int n = 0;
		for (Piece q : p.pieces) {
			for (boolean[] r : q.cells) {
				for (boolean c : r) {
					n += c ? 1 : 0;
				}
			}
		}
		return n;
	}

	/** initGame: pd holds 6000 puzzles in nine difficulties, each exactly covering its frame. */
	@Test
	public void pdHoldsEveryDifficultyAndEachPuzzleCoversItsFrame() {
		App.instance.initGame();
		// The counts add up to 1000 + 6 * 500 + 1000 + 1000 = 6000, the number of rows in
		// pieceTable.
		int[] counts = {1000, 500, 500, 500, 500, 500, 500, 1000, 1000};
		assertEquals(6000, Puzzle.pieceTable.length);
		for (int d = 0; d < 9; d++) {
			Board b = Board.forDifficulty(App.instance, d);
			assertEquals(counts[d], b.getLevelCount());
			for (int i = 0; i < counts[d]; i++) {
				Puzzle p = b.getPuzzle(i);
				// Placing at frame origin (0, 0) puts each piece where the puzzle defines it, so a
				// PieceBoard the size of the frame must already count as solved.
				b.place(p, 0, 0);
				assertEquals(p.width * p.height, cells(p));
				assertTrue(d + "/" + i, new PieceBoard(p, p.width, p.height).isSolved());
			}
		}
	}

	/** DiffActivity: 11 rows with stored progress; difficulty rows open Levels, rows 9 and 10 return -1 and -2. */
	@Test
	public void diffRowsShowProgressAndOpenTheirDifficulty() {
		for (int d = 0; d < 9; d++) {
			// Each difficulty d gets d + 1 solves, so every row's subtitle shows which difficulty
			// it lists.
			solved(d, d + 1);
		}
		DiffActivity a = Robolectric.setupActivity(DiffActivity.class);
		ListView lv = a.getListView();
		assertEquals(11, lv.getAdapter().getCount());
		// The subtitles show the row order. Row 0 reads "2 / 500", which is difficulty 1, and row
		// 6 reads "1 / 1000", which is difficulty 0. diffs maps each row to the difficulty its
		// click must send.
		String[] sub = {"2 / 500", "3 / 500", "4 / 500", "5 / 500", "6 / 500", "7 / 500", "1 / 1000", "8 / 1000", "9 / 1000", "", ""};
		int[] diffs = {1, 2, 3, 4, 5, 6, 0, 7, 8};
		for (int r = 0; r < 11; r++) {
			View v = lv.getAdapter().getView(r, null, lv);
			assertEquals(sub[r], ((TextView) v.findViewById(R.id.TextView02)).getText().toString());
			if (r < 9) {
				lv.performItemClick(v, r, r);
				Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
				assertEquals(Levels.class.getName(), i.getComponent().getClassName());
				assertEquals(diffs[r], i.getIntExtra("diff", 99));
			}
		}
		// Each check uses a new activity because a click on row 9 or 10 finishes it. The result is
		// 8 - r, so row 9 gives -1 and row 10 gives -2.
		for (int r = 9; r < 11; r++) {
			DiffActivity b = Robolectric.setupActivity(DiffActivity.class);
			b.getListView().performItemClick(null, r, r);
			assertTrue(b.isFinishing());
			assertEquals(8 - r, shadowOf(b).getResultIntent().getIntExtra("diff", 0));
		}
	}

	/** Levels: 100 coloured cells a page, prev/next with clamping, a tap on an open cell hands back the level. */
	@Test
	public void levelsPagesColoursAndTaps() {
		solved(1, 100);
		Levels l = levels(1, 0);
		GridView g = l.findViewById(R.id.gridview);
		assertEquals(100, g.getAdapter().getCount());
		// Cell 99 on page 0 is level 100, which is solved, so it must show the solved colour.
		cell(g, 99, 0xDD333388);
		// One prev click stays on page 0. Six next clicks stop at page 4 ("401 - 500") instead of
		// page 6, and three prev clicks then land on page 1.
		page(l, R.id.prev, 1, "1 - 100");
		page(l, R.id.next, 6, "401 - 500");
		page(l, R.id.prev, 3, "101 - 200");
		// With 100 solved, unlocking reaches index 102, so cell 2 on page 1 is open and cell 3
		// (index 103) is locked.
		cell(g, 2, 0xDDEEEEEE);
		cell(g, 3, 0xDD883333);
		// A tap on a locked cell must not finish the screen. The tap on open cell 2 returns index
		// 102 with the difficulty and page.
		g.performItemClick(null, 3, 3);
		assertFalse(l.isFinishing());
		g.performItemClick(null, 2, 2);
		Intent r = shadowOf(l).getResultIntent();
		assertEquals(102, r.getIntExtra("levelIndex", 0));
		assertEquals(1, r.getIntExtra("diff", 0));
		assertEquals(0, r.getIntExtra("pos", -1));
		assertEquals(1, r.getIntExtra("page", 0));
	}

	/** Levels: the "choose a level" toast shows until level 4 is unlocked. */
	@Test
	public void chooseLevelToastUntilLevelFourOpens() {
		levels(2, 0);
		assertEquals("Choose a level", ShadowToast.getTextOfLatestToast());
		// Resetting clears the first toast, so the count below covers only the second launch.
		ShadowToast.reset();
		// Two solves unlock up to index 3, which is level 4, so the second launch shows no toast.
		solved(2, 2);
		levels(2, 0);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** HTP: puzzle 135 drawn assembled and spread, in the chosen piece style and theme. */
	@Test
	public void helpDrawsPuzzleTwiceInChosenStyleAndTheme() {
		Main m = main();
		m.helpButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, m.htp.getVisibility());
		// Column 198 splits the assembled puzzle on the left from the spread pieces on the right.
		// Each listed colour must appear on both sides.
		Bitmap a = shot(m.htp, 320, 400);
		int[] colors = {0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835};
		for (int c : colors) {
			boolean left = false, right = false;
			for (int x = 0; x < 320; x++) {
				for (int y = 0; y < 400; y++) {
					left |= x < 198 && a.getPixel(x, y) == c;
					right |= x >= 198 && a.getPixel(x, y) == c;
				}
			}
			assertTrue(Integer.toHexString(c), left && right);
		}
		// Changing the piece style and then the theme must each change the help drawing compared
		// with the previous snapshot.
		Pref.setPuzzleType(m, 3);
		Bitmap round = shot(m.htp, 320, 400);
		assertFalse(round.sameAs(a));
		Pref.setTheme(m, "dark");
		assertFalse(shot(m.htp, 320, 400).sameAs(round));
	}

	/** Options: theme changes App's background, piece style and theme change the rendered pieces; the account screen opens. */
	@Test
	public void optionsChangeBackgroundAndPieces() {
		Main m = main();
		Piece p = Board.forDifficulty(m, 0).getPuzzle(135).pieces.get(0);
		// The background is compared at a pixel inside its tile, (69, 69), against the bg5
		// drawable's own pixel.
		int tile = BitmapFactory.decodeResource(m.getResources(), R.drawable.bg5).getPixel(5, 5);
		assertEquals(tile, App.instance.background.getPixel(69, 69));
		Bitmap square = App.instance.game.renderPiece(p);
		// Option items are chosen by position. Item 5 changes piece rendering, items 2, 1 and 0
		// change the background, and item 7 opens MtoyProfile.
		option(m, 5);
		Bitmap rounded = App.instance.game.renderPiece(p);
		assertFalse(rounded.sameAs(square));
		option(m, 2);
		assertEquals(0xFF000000, App.instance.background.getPixel(69, 69));
		assertFalse(App.instance.game.renderPiece(p).sameAs(rounded));
		option(m, 1);
		assertEquals(0xFFEECC99, App.instance.background.getPixel(69, 69));
		option(m, 0);
		assertEquals(tile, App.instance.background.getPixel(69, 69));
		option(m, 7);
		assertEquals(MtoyProfile.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** Unlock and progress rules: three open, one more per solve, server boards all open, score once, survives reload. */
	@Test
	public void solvesUnlockScoreOnceAndSurviveReload() {
		App.instance.initGame();
		Board b = Board.forDifficulty(App.instance, 3);
		// With no progress, indexes 0 to 2 are open and 3 is locked.
		assertTrue(b.isUnlocked(2));
		assertFalse(b.isUnlocked(3) || b.isCompleted(0));
		LevelProgress lp = LevelProgress.load(App.instance, 3);
		// solve(i, n) adds n to the score only the first time level i is solved, so the score is 4
		// + 3 = 7 even though level 7 is solved twice.
		lp.solve(7, 4);
		lp.solve(7, 4);
		lp.solve(2, 3);
		LevelProgress.save(App.instance, lp);
		lp = LevelProgress.load(App.instance, 3);
		assertEquals(7, lp.score);
		assertEquals("{2, 7}", lp.solved.toString());
		b = Board.forDifficulty(App.instance, 3);
		// Two solves open two more indexes beyond the first three, reaching index 4 but not 5.
		assertTrue(b.isUnlocked(4) && b.isCompleted(7));
		assertFalse(b.isUnlocked(5) || b.isCompleted(3));
		assertEquals(0, LevelProgress.load(App.instance, 4).score);
		// A Board built from 3000 rows leaves every index open, even the last one.
		assertTrue(new Board(new int[3000][]).isUnlocked(2999));
		// A null solved set is saved and reloads as an empty set rather than null.
		lp.solved = null;
		LevelProgress.save(App.instance, lp);
		assertTrue(LevelProgress.load(App.instance, 3).solved.isEmpty());
	}

	/** Cover rule: any tiling of the frame is solved; overlap or a cell outside the frame is not. */
	@Test
	public void anyTilingSolvesButOverlapOrOutsideDoesNot() {
		// In row {3, 1, 0, 1, 1} the frame is 3 x 1. Piece 0 covers the first cell and piece 1
		// covers the other two.
		Puzzle p = new Puzzle(0, new int[] {3, 1, 0, 1, 1});
		new Board(null).place(p, 1, 1);
		PieceBoard pb = new PieceBoard(p, 6, 4);
		Piece one = p.pieces.get(0), two = p.pieces.get(1);
		assertTrue(pb.isSolved());
		// Swapping which side the pieces sit on still fills the frame, so a tiling other than the
		// defined one counts as solved.
		pb.moveTo(two, 1, 1);
		pb.moveTo(one, 3, 1);
		assertTrue(pb.isSolved());
		// At column 2, piece one overlaps piece two. At column 4 it falls outside the frame. Both
		// must be unsolved.
		pb.moveTo(one, 2, 1);
		assertFalse(pb.isSolved());
		pb.moveTo(one, 4, 1);
		assertFalse(pb.isSolved());
		pb.moveTo(one, 0, 1);
		pb.moveTo(two, 1, 1);
		assertFalse(pb.isSolved());
	}
}
