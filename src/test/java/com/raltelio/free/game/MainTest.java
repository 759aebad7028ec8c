/*
 * Robolectric tests that drive Main from the menu through play to the end of a level by sending
 * touch events to gameView at cell centres. play delivers a result intent to Main as if
 * DiffActivity had returned it, so tests can start any level or raw levelData without the pickers.
 * gameState is 2 while a level runs and 0 once it ends, as the asserts expect. Time-based checks
 * advance the main looper's clock instead of waiting for real time.
 */
package com.raltelio.free.game;

import static android.view.MotionEvent.*;
import static com.raltelio.free.game.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.Puzzle;
import com.store.billing.api.InAppBillingService;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static final String MARKET = "market://details?id=com.raltelio.free.game";

	/**
	 * Advancing the looper's clock by s seconds runs every timer posted for that span, which is
	 * how the mm:ss labels move.
	 */
	static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	static String t(TextView v) {
		return v.getText().toString();
	}

	/**
	 * This returns the intent that the click started, or null if the click started none.
	 */
	static Intent next(Main m, View v) {
		v.performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	static Main play(Intent result) {
		Main m = setupActivity(Main.class);
		m.levelsPanel.performClick();
		// The result is delivered against the same request intent Main started, with code -1
		// (RESULT_OK).
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, -1, result);
		return m;
	}

	/**
	 * Difficulty 1 uses pieceTable rows 1000 to 1499, so level(4) plays row 1004.
	 */
	static Main level(int i) {
		return play(new Intent().putExtra("levelIndex", i).putExtra("diff", 1));
	}

	/**
	 * Touches land at the centre of grid cell (col, row). For example, with cellSize 40, col 3
	 * maps to 3 * 40 + 20 = 140 pixels.
	 */
	static void touch(Main m, int a, int col, int row) {
		int c = App.instance.game.cellSize;
		m.gameView.dispatchTouchEvent(obtain(0, 0, a, col * c + c / 2f, row * c + c / 2f, 0));
	}

	static void drag(Main m, Piece p, int col, int row) {
		// g is the first filled column of the piece's top row, so the touch lands on a cell of the
		// piece and not on an empty corner of its mask.
		int g = 0;
		while (!p.cells[0][g]) g++;
		// The press is at the piece's current cell, followed by a move one row below the target
		// and a release on the target row.
		touch(m, ACTION_DOWN, p.x + p.dx + g, p.y + p.dy);
		touch(m, ACTION_MOVE, col + g, row + 1);
		touch(m, ACTION_UP, col + g, row);
	}

	static void place(Main m, Piece p) {
		// The target is the frame origin plus the piece's own offset dx, dy, which is its solved
		// place.
		drag(m, p, m.pieceBoard.frameX + p.dx, m.pieceBoard.frameY + p.dy);
	}

	static void solve(Main m) {
		// The loop runs over a reversed copy, so pieceBoard.pieces itself is not iterated while
		// the drags change the board.
		List<Piece> l = new ArrayList<>(m.pieceBoard.pieces);
		Collections.reverse(l);
		for (Piece p : l) place(m, p);
	}

	static int placed(Main m) {
		int n = 0;
		// A placed piece's x, y equals the frame origin because its offset within the frame is
		// held in dx, dy.
		for (Piece p : m.pieceBoard.pieces) n += p.x == m.pieceBoard.frameX && p.y == m.pieceBoard.frameY ? 1 : 0;
		return n;
	}

	/** Levels: DiffActivity, then Levels; the chosen level is played. */
	@Test
	public void levelsPlaysTheChosenLevel() {
		Main m = setupActivity(Main.class);
		m.levelsPanel.performClick();
		IntentForResult toDiff = shadowOf(m).getNextStartedActivityForResult();
		DiffActivity d = buildActivity(DiffActivity.class, toDiff.intent).setup().get();
		d.getListView().performItemClick(null, 0, 0);
		IntentForResult toLevels = shadowOf(d).getNextStartedActivityForResult();
		Levels l = buildActivity(Levels.class, toLevels.intent).setup().get();
		GridView g = l.findViewById(R.id.gridview);
		g.performItemClick(g.getChildAt(2), 2, 2);
		shadowOf(d).receiveResult(toLevels.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertTrue(d.isFinishing());
		shadowOf(m).receiveResult(toDiff.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(2, m.gameState);
		assertSame(m.pieceBoard, m.gameView.board);
		// Grid cell 2 in difficulty 1 is pieceTable row 1002, and Main's board must hold that row
		// at the chosen levelIndex.
		assertArrayEquals(Puzzle.pieceTable[1002], m.board.rows[m.levelIndex]);
	}

	/** Playing: dragging every piece into the frame solves, stores and backs up the level. */
	@Test
	public void solvingALevelStoresAndShowsIt() {
		Main m = level(0);
		solve(m);
		assertEquals(0, m.gameState);
		assertTrue(LevelProgress.load(m, 1).solved.get(0));
		assertTrue(shadowOf(new BackupManager(m)).isDataChanged());
		// The time reads 00:00 because the clock was never advanced while solving.
		assertEquals("Solved in 00:00!", lastMessage());
		DiffActivity d = setupActivity(DiffActivity.class);
		View row = d.getListAdapter().getView(0, null, d.getListView());
		assertEquals("1 / 500", t(row.findViewById(R.id.TextView02)));
		Levels l = buildActivity(Levels.class, new Intent().putExtra("diff", 1)).setup().get();
		assertTrue(l.progress.isCompleted(0));
	}

	/** Timer: mm:ss while playing, stopped by the menu, going on after resume. */
	@Test
	public void elapsedTimerStopsAndResumes() {
		Main m = level(0);
		idle(65);
		// 65 seconds show as 01:05. Opening the menu stops the timer for the next 30 seconds, and
		// resuming adds the remaining 5.
		assertEquals("01:05", t(m.timeView));
		m.settingsButton.performClick();
		assertEquals(View.VISIBLE, m.menuPanel.getVisibility());
		idle(30);
		assertEquals("01:05", t(m.timeView));
		m.startButton.performClick();
		idle(5);
		assertEquals("01:10", t(m.timeView));
	}

	/** Hint: a piece goes to its place for one hint; with none left the shop offers 5_hints. */
	@Test
	public void hintPlacesAPieceOrOffersHints() {
		Main m = level(0);
		assertEquals("Hint (3)", t(m.hintButton));
		m.hintButton.performClick();
		assertEquals(1, placed(m));
		assertEquals("Hint (2)", t(m.hintButton));
		// Granting -2 uses up the remaining hints. The stub billing then makes the click open the
		// shop dialog and not move a piece.
		m.grantHints(-2);
		m.billing = new InAppBillingService.Stub(m);
		m.hintButton.performClick();
		assertEquals(1, placed(m));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(m).getLastIntentSenderRequest().send();
		assertEquals("5_hints", shadowOf(m).getNextStartedActivity().getStringExtra("sku"));
		m.grantHints(5);
		assertEquals("Hint (5)", t(m.hintButton));
	}

	/** About shows its panel, whose links send the market and web intents. */
	@Test
	public void aboutLinks() {
		Main m = setupActivity(Main.class);
		m.aboutButton.performClick();
		assertEquals(View.VISIBLE, m.aboutPanel.getVisibility());
		for (View v : new View[] {m.marketButton1, m.marketButton2, m.websiteButton}) {
			// These buttons respond to ACTION_DOWN touches, so a bare touch-down is sent instead
			// of a click.
			v.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 1, 1, 0));
			assertEquals(v == m.websiteButton ? "http://www.puzzlesite.example/bp.jsp" : MARKET,
					shadowOf(m).getNextStartedActivity().getDataString());
		}
	}

	/** Rate sends the market intent. */
	@Test
	public void rateOpensTheMarket() {
		Main m = setupActivity(Main.class);
		Intent i = next(m, m.rateButton);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(MARKET, i.getDataString());
	}

	/** The ad button opens the ad URL of the ad settings. */
	@Test
	public void adButtonOpensTheAdUrl() {
		Main m = setupActivity(Main.class);
		App.instance.ads.values.put("adUrl", "http://ads.example/x");
		assertEquals("http://ads.example/x", next(m, m.adButton).getDataString());
	}

	/** Info tells the current puzzle's level, size, pieces and time. */
	@Test
	public void infoTellsThePuzzle() {
		Main m = level(4);
		idle(7);
		m.infoButton.performClick();
		int[] r = Puzzle.pieceTable[1004];
		// The level is shown one-based, so index 4 reads "Level 5". Size and piece count come from
		// the same table row.
		assertEquals("Level 5\nSize " + r[0] + " x " + r[1] + "\nPieces " + new Puzzle(4, r).pieces.size()
				+ "\nTime 00:07", lastMessage());
	}

	/** Support sends an e-mail intent. */
	@Test
	public void supportSendsMail() {
		Main m = setupActivity(Main.class);
		Intent i = next(m, m.supportButton);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:support@puzzlesite.example", i.getDataString());
	}

	/** Countdown: counts down, stops and resumes, and at the end tells how many were solved. */
	@Test
	public void timeAttackCountdown() throws Exception {
		GameServer s = server();
		// diff -1 starts the server-fed countdown mode, which begins at 03:00, as the 10-second
		// check reads 02:50.
		Main m = play(new Intent().putExtra("diff", -1));
		await(() -> m.gameState == 2);
		idle(10);
		assertEquals("02:50", t(m.timeView));
		m.settingsButton.performClick();
		idle(60);
		// Sixty seconds spent in the menu must not count down.
		m.startButton.performClick();
		assertEquals("02:50", t(m.timeView));
		solve(m);
		// Solving moves to the next server puzzle (index 1) and play continues. After 169 more
		// seconds, one second remains, and the next second ends the round.
		assertEquals(1, m.levelIndex);
		assertEquals(2, m.gameState);
		idle(169);
		assertEquals("00:01", t(m.timeView));
		idle(1);
		s.stop();
		assertEquals(0, m.gameState);
		assertEquals("Time is up! Puzzles solved: 1", lastMessage());
		assertEquals(View.VISIBLE, m.menuPanel.getVisibility());
	}

	/** Cover check: a piece over another or outside the frame does not solve. */
	@Test
	public void coverCheckRejectsOverlapAndOutside() {
		// In row {3, 1, 0, 0, 1} piece 0 covers two cells and piece 1 covers one. Only column x +
		// 2 fills the gap, while x + 1 overlaps and x + 3 is outside.
		Main m = play(new Intent().putExtra("levelData", new int[] {3, 1, 0, 0, 1}));
		List<Piece> p = m.pieceBoard.puzzle.pieces;
		place(m, p.get(0));
		int x = m.pieceBoard.frameX, y = m.pieceBoard.frameY;
		drag(m, p.get(1), x + 1, y);
		assertEquals(2, m.gameState);
		drag(m, p.get(1), x + 3, y);
		assertEquals(2, m.gameState);
		drag(m, p.get(1), x + 2, y);
		assertEquals(0, m.gameState);
	}

	/** Hint choice: pieces already in place are passed over. */
	@Test
	public void hintSkipsPlacedPieces() {
		// In row {3, 1, 0, 1, 2} there are three one-cell pieces. Piece 2 is moved off, and piece
		// 1 is placed twice, leaving two in place. The hint must move piece 2, which ends the
		// level.
		Main m = play(new Intent().putExtra("levelData", new int[] {3, 1, 0, 1, 2}));
		List<Piece> p = m.pieceBoard.puzzle.pieces;
		place(m, p.get(0));
		place(m, p.get(1));
		drag(m, p.get(2), 5, 6);
		place(m, p.get(1));
		assertEquals(2, placed(m));
		m.hintButton.performClick();
		assertEquals(0, m.gameState);
	}
}
