/*
 * Tests that run account, score-sync, unlimited and time-attack jobs against a local GameServer
 * started by server() and held in g, so that @After can stop it. Network work finishes on
 * background threads, so checks wait with await or msg, which polls the last shown message, and
 * idle drains posted main-thread work. Account forms are filled by send, which opens a form,
 * writes its EditTexts and submits. Other tests cover ad-setting refresh and the class filter of
 * NetworkTask.request through a bare HttpServer.
 */
package com.raltelio.free.game;

import static com.raltelio.free.game.MtoyProfile.*;
import static com.raltelio.free.game.R.id.*;
import static com.raltelio.free.game.R.string.*;
import static com.raltelio.free.game.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.raltelio.free.game.model.Piece;
import com.sun.net.httpserver.HttpServer;
import gameserver.GameServer;
import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	static final String E = "a@b.cd", P = "pass";
	/**
	 * NL and LG are the ids of the logged-out and logged-in frames whose visibility shows the
	 * login state.
	 */
	static final int NL = not_logged_frame, LG = logged_frame;
	GameServer g;

	@After
	public void stop() { if (g != null) g.stop(); }

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static void later(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	/**
	 * The sleep gives background threads time to finish before draining the looper. It is used
	 * where nothing should change, so there is no condition to await.
	 */
	static void settle() throws Exception { Thread.sleep(300); idle(); }
	static void tap(View v) { v.performClick(); idle(); }
	static boolean shown(Activity a, int id) { return a.findViewById(id).isShown(); }
	static SharedPreferences prefs(String n) { return App.instance.getSharedPreferences(n, 0); }
	/**
	 * Account fields live in the "prefs" file, while the last-sync time ltss lives in the separate
	 * "pref" file.
	 */
	static String pref(String k) { return prefs("prefs").getString(k, ""); }
	static long ltss() { return prefs("pref").getLong("ltss", 0); }
	static void ltss(long t) { prefs("pref").edit().putLong("ltss", t).commit(); }
	static MtoyProfile prof() { return setupActivity(MtoyProfile.class); }
	static LevelProgress lp(int d) { return LevelProgress.load(App.instance, d); }
	/**
	 * The expected text is the string resource formatted with a, such as the solve time or a
	 * count.
	 */
	static void msg(int id, Object... a) throws Exception {
		String m = App.instance.getString(id, a);
		await(() -> m.equals(lastMessage()));
	}
	/**
	 * f holds pairs, with a field id at each even index and its text at the next. s opens the form
	 * and b submits it.
	 */
	static void send(MtoyProfile p, View s, View b, Object... f) {
		tap(s);
		for (int i = 0; i < f.length; i += 2) ((EditText) p.findViewById((Integer) f[i])).setText((String) f[i + 1]);
		b.performClick();
	}
	static void create(MtoyProfile p, String e, String w) {
		send(p, p.createAccountSelectButton, p.createAccountButton, text_email_create, e, text_password_create, w);
	}
	static void login(MtoyProfile p, String w) {
		send(p, p.loginSelectButton, p.loginButton, text_email, E, text_password, w);
	}
	static void change(MtoyProfile p, String c, String n) {
		send(p, p.changePasswordSelectButton, p.changePasswordButton, text_current_password, c, text_new_password, n);
	}
	static void reset(MtoyProfile p, String e) {
		send(p, p.resetPasswordSelectButton, p.resetPasswordButton, text_email_reset_password, e);
	}
	static MtoyProfile account() throws Exception {
		var p = prof();
		create(p, E, P);
		await(() -> shown(p, LG));
		return p;
	}
	static void solve(int d, int i, int n) {
		var l = lp(d);
		l.solve(i, n);
		LevelProgress.save(App.instance, l);
	}
	/**
	 * Main's request goes to DiffActivity, and the chosen row's result is fed back with RESULT_OK.
	 * Row 9 gives time attack and row 10 gives unlimited.
	 */
	static Main pick(int row) {
		var m = setupActivity(Main.class);
		tap(m.levelsPanel);
		var i = shadowOf(m).getNextStartedActivityForResult().intent;
		var d = buildActivity(DiffActivity.class, i).setup().get();
		d.getListView().performItemClick(null, row, row);
		shadowOf(m).receiveResult(i, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		return m;
	}
	static TabHost tabs(LevelsUN l) { return l.findViewById(android.R.id.tabhost); }
	/**
	 * Cell 0 of the current tab's grid is the level button whose levelData and text the tests
	 * read.
	 */
	static LevelsUN.LevelButton button(LevelsUN l) {
		var g = (GridView) tabs(l).getCurrentView();
		return (LevelsUN.LevelButton) g.getAdapter().getView(0, null, g);
	}
	static void play(Main m) {
		var b = m.pieceBoard;
		int s = App.instance.game.cellSize;
		for (Piece p : new ArrayList<>(b.pieces)) {
			// c is the first filled column of the top row, so the press lands on the piece.
			int c = 0;
			while (!p.cells[0][c]) c++;
			// Each piece gets a press (action 0) at its position and a release (action 1) at the
			// frame origin, with no move in between. Pixel x is (column + dx + c) * s + s / 2.
			for (int[] e : new int[][] {{0, p.x, p.y}, {1, b.frameX, b.frameY}})
				m.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], (e[1] + p.dx + c) * s + s / 2, (e[2] + p.dy) * s + s / 2, 0));
		}
	}

	/** Account: create; bad e-mail, short password, taken e-mail are refused. */
	@Test public void createAccount() throws Exception {
		g = server();
		var p = prof();
		create(p, "bad", P);
		msg(email_not_valid);
		create(p, E, "abc");
		msg(password_not_valid);
		create(p, E, P);
		await(() -> shown(p, LG));
		assertEquals(E, pref("userName"));
		// After logout the same e-mail must be refused as already taken.
		tap(p.logoutButton);
		create(p, E, P);
		msg(email_already_taken);
	}

	/** Account: log out, log in; a wrong password is refused. */
	@Test public void logoutAndLogin() throws Exception {
		g = server();
		var p = account();
		tap(p.logoutButton);
		assertTrue(shown(prof(), NL));
		login(p, "wrong");
		msg(invalid_email_or_password);
		login(p, P);
		await(() -> shown(p, LG));
		assertEquals(P, pref("password"));
	}

	/** Account: reopening logs in with the stored account. */
	@Test public void autoLogin() throws Exception {
		g = server();
		account();
		var q = prof();
		await(() -> shown(q, LG));
	}

	/** Account: change the password; a wrong or short one is refused. */
	@Test public void changePassword() throws Exception {
		g = server();
		var p = account();
		change(p, "nope", "word");
		msg(invalid_email_or_password);
		change(p, P, "wd");
		msg(password_not_valid);
		change(p, P, "word");
		msg(password_has_changed);
		assertEquals("word", pref("password"));
	}

	/** Account: a stale password logs out; reset clears the account or refuses an unknown one. */
	@Test public void resetPassword() throws Exception {
		g = server();
		account();
		// A stored password that no longer matches makes the next profile screen log out.
		setStoredPassword(App.instance, "old");
		var p = prof();
		await(() -> shown(p, NL));
		reset(p, "no@ex.com");
		msg(email_not_exist);
		reset(p, E);
		msg(new_password_been_sent);
		assertEquals("", pref("userName") + pref("password"));
	}

	/** Account: a progress dialog shows a request; cancelling it ends the screen. */
	@Test public void progressDialog() throws Exception {
		g = server();
		var p = prof();
		login(p, P);
		var d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		await(() -> !d.isShowing());
		login(p, P);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(p.isFinishing());
	}

	/** Scores: a login sends them; a second device gets them back. */
	@Test public void scoresFollowTheAccount() throws Exception {
		g = server();
		var p = account();
		solve(0, 4, 5);
		solve(8, 9, 10);
		// The collected table holds 5 + 10 = 15 at [1][6], summed over both difficulties.
		assertEquals(15L, collectScores(App.instance)[1][6]);
		tap(p.logoutButton);
		login(p, P);
		await(() -> shown(p, LG));
		// Clearing progress and account prefs acts as a new device, so the later login must bring
		// both scores and solved levels back from the server.
		prefs("progress").edit().clear().commit();
		prefs("prefs").edit().clear().commit();
		login(prof(), P);
		await(() -> lp(8).score == 10);
		assertTrue(lp(8).solved.get(9));
		assertTrue(lp(0).solved.get(4));
	}

	/** Scores: Main.onResume sends them if logged in, 5 minutes after the last sync. */
	@Test public void autoSyncScores() throws Exception {
		g = server();
		var p = account();
		solve(3, 2, 6);
		// At 290 seconds since the last sync, within 5 minutes, resume must leave ltss unchanged.
		// Moving it back 10 more seconds crosses the limit and triggers a sync.
		long t = System.currentTimeMillis() - 290000;
		ltss(t);
		var c = buildActivity(Main.class).setup();
		settle();
		assertEquals(t, ltss());
		ltss(t - 10000);
		c.pause().resume();
		await(() -> ltss() > t);
		assertEquals(6, lp(3).score);
		tap(p.logoutButton);
		// Once logged out, resume must not sync even with an old ltss.
		ltss(1);
		c.pause().resume();
		settle();
		assertEquals(1, ltss());
	}

	/** With no server, every task shows the network error. */
	@Test public void noServerShowsNetworkError() throws Exception {
		noServer();
		// Stored credentials make the profile try to log in on open, which must already fail with
		// the network error.
		setStoredUserName(App.instance, E);
		setStoredPassword(App.instance, P);
		var p = prof();
		msg(network_error);
		// Each task runs against the missing server: the four account forms, an unlimited level
		// tap, and time attack via row 9.
		for (Runnable r : new Runnable[] {() -> login(p, P), () -> create(p, E, P), () -> change(p, P, P), () -> reset(p, E),
				() -> tap(button(setupActivity(LevelsUN.class))), () -> pick(9)}) {
			ShadowAlertDialog.reset();
			r.run();
			msg(network_error);
		}
	}

	/** Unlimited: one tab per block count 4..10; the chosen tab comes back. */
	@Test public void unlimitedTabs() {
		var c = buildActivity(LevelsUN.class).setup();
		var t = tabs(c.get());
		assertNull(shadowOf(t).getSpecByTag("11"));
		// Tabs are tagged "4" to "10", and each tab's first level has its block count at
		// levelData[2].
		for (int b = 4; b < 11; b++) {
			t.setCurrentTabByTag("" + b);
			assertEquals(b, button(c.get()).levelData[2]);
		}
		c.pause().stop().destroy();
		// A new screen reopens on the last tab used, "10".
		assertEquals("10", tabs(setupActivity(LevelsUN.class)).getCurrentTabTag());
	}

	/** Unlimited: a tapped size comes from the server, is played, its best time shows. */
	@Test public void unlimitedLevel() throws Exception {
		g = server();
		var m = pick(10);
		var u = shadowOf(m).getNextStartedActivityForResult().intent;
		var l = buildActivity(LevelsUN.class, u).setup().get();
		// Before play the button shows only the size. After a 7-second and a 9-second solve it
		// shows the best time, 7.
		assertEquals("3x4", "" + button(l).getText());
		tap(button(l));
		await(l::isFinishing);
		shadowOf(m).receiveResult(u, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		later(7000);
		play(m);
		msg(solved, "00:07");
		m.startGame();
		later(9000);
		play(m);
		assertEquals("3x4\n7", "" + button(setupActivity(LevelsUN.class)).getText());
	}

	/** Time attack: server puzzles in turn until the countdown tells the count. */
	@Test public void timeAttack() throws Exception {
		g = server();
		var m = pick(9);
		await(() -> m.gameState == 2);
		play(m);
		assertEquals(1, m.levelIndex);
		// 180 seconds end the countdown, and the message reports one solved puzzle.
		later(180000);
		msg(time_up, 1);
	}

	/** Ads: App.onCreate fetches them at most every 3 minutes; AdConfig keeps them. */
	@Test public void adSettings() throws Exception {
		g = server();
		g.adSettings.put("ad", "3");
		var s = prefs("app_adv");
		// A refresh 170 seconds after the last update must not happen, while one at 181 seconds
		// must, with 180 seconds as the limit.
		for (long ago : new long[] {170000, 181000}) {
			long t = System.currentTimeMillis() - ago;
			s.edit().putLong("lastUpdateTime", t).commit();
			App.instance.onCreate();
			assertEquals(ago > 180000, s.getLong("lastUpdateTime", 0) != t);
		}
		await(() -> App.instance.ads.getAdType() == 3);
		// A new AdConfig reads the stored values, so the fetched type survives without another
		// request.
		var a = new App.AdConfig();
		a.load();
		assertEquals(3, a.getAdType());
	}

	/** Account: empty fields send nothing; change and reset close the screen. */
	@Test public void emptyFields() {
		var p = prof();
		// Empty login or create fields open no progress dialog and keep the logged-out frame.
		// Empty change or reset fields close the screen.
		login(p, "");
		create(p, "", P);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shown(p, NL));
		change(p, "", "");
		assertTrue(p.isFinishing());
		var q = prof();
		reset(q, "");
		assertTrue(q.isFinishing());
	}

	/** NetworkTask.request reads java.lang and java.util classes only. */
	@Test public void requestRefusesOtherClasses() throws Exception {
		var m = new HashMap<>();
		// Port 0 picks a free port, and the test points gameserver.url at it so request reads the
		// serialized map this handler writes.
		var h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			new ObjectOutputStream(x.getResponseBody()).writeObject(m);
			x.close();
		});
		h.start();
		System.setProperty("gameserver.url", "http://127.0.0.1:" + h.getAddress().getPort() + "/");
		// Nested Object arrays, String, Long and int[] are accepted. A URI, a URI array or a
		// serializable lambda each make request return null.
		m.put("a", new Object[][] {{"x", 1L, new int[] {2}}});
		assertNotNull(NetworkTask.request(m));
		for (Object o : new Object[] {new URI("x:y"), new URI[0], (Runnable & Serializable) () -> { }}) {
			m.put("b", o);
			assertNull(NetworkTask.request(m));
		}
		h.stop(0);
	}
}
