/*
 * Runs the menu and the game. Choosing a level goes through DiffActivity back into
 * onActivityResult, which sets mode and a Board and calls startGame, or for a time attack first
 * asks the server for a board. startGame lays the puzzle's pieces out on a PieceBoard that
 * GameView shows; each drop calls checkSolved, which records progress or a best time, or moves a
 * time attack to its next puzzle. gameState 2 marks a puzzle in play, and only then does
 * resumeGame start a timer.
 */
package com.raltelio.free.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.store.billing.api.InAppBillingService;

import java.util.HashMap;
import java.util.Map;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.PieceBoard;
import com.raltelio.free.game.model.Puzzle;

/** The launcher: the menu, and the game that plays a level, a time attack board or an unlimited level. */
public class Main extends Activity {

	/**
	 * Values of mode, which decide where the board comes from and how a solve is recorded.
	 */
	static final int LEVEL = 0;
	static final int TIME_ATTACK = 1;
	static final int UNLIMITED = 2;
	/**
	 * Product ids in the order of R.array.products, since ProductClickListener picks by list
	 * position.
	 */
	static final String[] PRODUCTS = {"5_hints", "pdma", "elp", "hardest"};

	View settingsButton, helpButton, optionsButton, levelsPanel, aboutButton, rateButton, startButton,
			infoButton, shopButton, adButton, profileButton, leaderboardButton, achievementsButton,
			signOutButton, supportButton, accountPanel, marketButton1, marketButton2, websiteButton;
	Button hintButton;
	TextView accountInfoView;
	TextView timeView;
	View menuPanel;
	View aboutPanel;
	HTP htp;
	GameView gameView;
	private MainMenuClickListener menuListener;

	Board board;
	int[][] boardData;
	/** 2 while a puzzle is played. */
	int gameState;
	int mode;
	int difficulty;
	int levelIndex;
	int solvedCount;
	PieceBoard pieceBoard;

	InAppBillingService billing;
	ServiceConnection serviceConnection = new BillingConnection(this);
	/**
	 * Bound to the main looper, so work posted from other threads runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	boolean purchasesLoaded;
	boolean purchasesFailed;
	Runnable afterRestore = new ShopListRunnable(this);
	boolean signedIn;
	Games.Client apiClient = new Games.Client();

	StringBuilder timeText = new StringBuilder();
	ElapsedTimer elapsedTimer = new ElapsedTimer(this);
	CountdownTimer countdownTimer = new CountdownTimer(this);

	/** Counts the time a puzzle is played, shown as mm:ss in timeView. */
	static class ElapsedTimer extends Handler {
		final Main outer;
		boolean running;
		int interval = 1000;
		long nextTick;
		long lastUptime;
		long elapsed;
		Runnable tick = new ElapsedTimerTick(this);

		ElapsedTimer(Main outer) {
			super(Looper.getMainLooper());
			this.outer = outer;
		}

		/**
		 * A second call while running does nothing; the first stamps both clocks with the current
		 * uptime and runs one tick at once.
		 */
		void start() {
			if (!running) {
				running = true;
				lastUptime = nextTick = SystemClock.uptimeMillis();
				tick.run();
			}
		}

		void stop() {
			running = false;
			removeCallbacks(tick);
		}
	}

	/** Counts a time attack's time down. */
	static class CountdownTimer extends ElapsedTimer {
		/**
		 * 3 * 60 * 1000 = 180000 ms; a new time attack resets remaining to it.
		 */
		long duration = 3 * 60 * 1000;
		long startedAt;
		long remaining = duration;

		CountdownTimer(Main outer) {
			super(outer);
			tick = new CountdownTimerTick(this);
		}

		@Override
		void start() {
			if (!running) {
				// Backdates the start so that remaining ms are left: with 180000 total and 60000
				// remaining, startedAt lies 120000 ms before now.
				startedAt = SystemClock.uptimeMillis() + remaining - duration;
			}
			super.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initGame runs only until App reports loaded, so a recreated activity reuses its state.
		if (!App.instance.loaded) {
			App.instance.initGame();
		}
		setContentView(R.layout.main);
		menuListener = new MainMenuClickListener(this);
		settingsButton = bind(R.id.settingsButton);
		helpButton = bind(R.id.helpButton);
		optionsButton = bind(R.id.optionsButton);
		levelsPanel = bind(R.id.levelsPanel);
		aboutButton = bind(R.id.aboutButton);
		rateButton = bind(R.id.rateButton);
		startButton = bind(R.id.startButton);
		hintButton = (Button) bind(R.id.hintButton);
		shopButton = bind(R.id.shopButton);
		infoButton = bind(R.id.infoButton);
		adButton = bind(R.id.adButton);
		profileButton = bind(R.id.profileButton);
		leaderboardButton = bind(R.id.leaderboardButton);
		achievementsButton = bind(R.id.achievementsButton);
		signOutButton = bind(R.id.signOutButton);
		supportButton = bind(R.id.supportButton);
		accountPanel = findViewById(R.id.accountPanel);
		accountInfoView = (TextView) findViewById(R.id.accountInfoView);
		timeView = (TextView) findViewById(R.id.timeView);
		menuPanel = findViewById(R.id.menuPanel);
		aboutPanel = findViewById(R.id.aboutPanel);
		htp = (HTP) findViewById(R.id.htp);
		gameView = (GameView) findViewById(R.id.gameView);
		MarketLinkTouchListener linkListener = new MarketLinkTouchListener(this);
		marketButton1 = findViewById(R.id.marketButton1);
		marketButton2 = findViewById(R.id.marketButton2);
		websiteButton = findViewById(R.id.websiteButton);
		marketButton1.setOnTouchListener(linkListener);
		marketButton2.setOnTouchListener(linkListener);
		websiteButton.setOnTouchListener(linkListener);
		// Adding zero writes back the current count and puts it in the hint button's label.
		grantHints(0);

		// BillingConnection stores the service in billing once bound; onDestroy unbinds it.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		showMainMenu();
	}

	private View bind(int id) {
		View v = findViewById(id);
		v.setOnClickListener(menuListener);
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MtoyProfile.autoSyncScores(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the buy flow started in buy; the shop reopens whatever its result.
		if (requestCode == 1001) {
			showShop();
		} else if (data == null) {
			showMainMenu();
		} else if (data.hasExtra("levelData")) {
			mode = UNLIMITED;
			board = new Board(new int[][] {data.getIntArrayExtra("levelData")});
			levelIndex = 0;
			startGame();
		} else if (data.hasExtra("levelIndex")) {
			mode = LEVEL;
			difficulty = data.getIntExtra("diff", 0);
			board = Board.forDifficulty(this, difficulty);
			levelIndex = data.getIntExtra("levelIndex", 0);
			startGame();
		} else if (data.getIntExtra("diff", 0) == -1) {
			mode = TIME_ATTACK;
			levelIndex = 0;
			solvedCount = 0;
			countdownTimer.remaining = countdownTimer.duration;
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put("action", "getBoard");
			new BoardLoadTask(this, this).execute(args);
		} else if (data.getIntExtra("diff", 0) == -2) {
			startActivityForResult(new Intent(this, LevelsUN.class), 2);
		}
	}

	/** Chooses a level: DiffActivity, then Levels or LevelsUN, answer in onActivityResult. */
	void showLevels() {
		startActivityForResult(new Intent(this, DiffActivity.class), 1);
	}

	/** Plays the board's puzzle at levelIndex, its frame at the top of the board and its pieces around it. */
	void startGame() {
		Puzzle puzzle = board.getPuzzle(levelIndex);
		int cols = 14;
		// place must run before PieceBoard is built, which reads the frame from the first piece; a
		// 6-wide puzzle stands at column (14 - 6) / 2 = 4 of row 1.
		board.place(puzzle, (cols - puzzle.width) / 2, 1);
		// Rows are the cells that fit the long side less three: a long side of 1280 with 51-pixel
		// cells gives 25 - 3 = 22.
		pieceBoard = new PieceBoard(puzzle, cols, App.instance.longSide / App.instance.game.cellSize - 3);
		pieceBoard.layOut();
		gameView.board = pieceBoard;
		gameState = 2;
		// Only elapsed time resets here; the countdown keeps its remaining time, so a time
		// attack's clock runs across its puzzles.
		elapsedTimer.elapsed = 0;
		resumeGame();
	}

	/** Called when a piece is dropped: a covered frame ends the puzzle. */
	void checkSolved() {
		// Only a puzzle in play is checked, so drops after its end do nothing.
		if (gameState != 2 || !pieceBoard.isSolved()) {
			return;
		}
		Puzzle puzzle = pieceBoard.puzzle;
		// The countdown is not paused between puzzles; solving the board's last puzzle ends the
		// attack early.
		if (mode == TIME_ATTACK) {
			solvedCount++;
			levelIndex++;
			if (levelIndex < board.getLevelCount()) {
				startGame();
			} else {
				onCountdownEnd();
			}
			return;
		}
		// Stopping the timer first freezes the time that the message below shows.
		pauseGame();
		gameState = 0;
		if (mode == LEVEL) {
			// A repeat solve leaves the score unchanged, but the progress is still saved and
			// backed up.
			LevelProgress lp = LevelProgress.load(this, difficulty);
			lp.solve(levelIndex, puzzle.pieces.size());
			LevelProgress.save(this, lp);
			App.backupData();
		} else {
			// Unlimited levels have no fixed index, so best times are keyed by size and piece
			// count: 5 wide, 4 high and 6 pieces give "5x4x6".
			String levelCode = puzzle.width + "x" + puzzle.height + "x" + puzzle.pieces.size();
			int seconds = (int) (elapsedTimer.elapsed / 1000);
			int best = ScoreStore.getInstance().getScore(levelCode);
			// -1 means never solved, so the first time is always stored; after that only a faster
			// one.
			if (best < 0 || seconds < best) {
				ScoreStore.getInstance().setScore(levelCode, seconds);
			}
		}
		showMessage(getString(R.string.solved, timeView.getText()));
	}

	void onCountdownEnd() {
		gameState = 0;
		showMainMenu();
		showMessage(getString(R.string.time_up, solvedCount));
	}

	void pauseGame() {
		elapsedTimer.stop();
		countdownTimer.stop();
	}

	/**
	 * Hides every panel and reapplies the settings; with no puzzle in play no timer starts.
	 */
	void resumeGame() {
		menuPanel.setVisibility(View.GONE);
		htp.setVisibility(View.GONE);
		aboutPanel.setVisibility(View.GONE);
		refreshPurchases();
		if (gameState == 2) {
			(mode == TIME_ATTACK ? countdownTimer : elapsedTimer).start();
		}
	}

	void showMainMenu() {
		pauseGame();
		htp.setVisibility(View.GONE);
		aboutPanel.setVisibility(View.GONE);
		menuPanel.setVisibility(View.VISIBLE);
		startButton.setVisibility(gameState == 2 ? View.VISIBLE : View.GONE);
		levelsPanel.setVisibility(View.VISIBLE);
		accountPanel.setVisibility(signedIn ? View.VISIBLE : View.GONE);
		accountInfoView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
	}

	void showHelp() {
		menuPanel.setVisibility(View.GONE);
		htp.theme = Pref.getTheme(this);
		htp.setVisibility(View.VISIBLE);
		htp.invalidate();
	}

	void showAbout() {
		menuPanel.setVisibility(View.GONE);
		aboutPanel.setVisibility(View.VISIBLE);
	}

	void showOptions() {
		new AlertDialog.Builder(this).setTitle(R.string.options)
				.setItems(R.array.options, new OptionsClickListener(this)).show();
	}

	void showInfo() {
		if (pieceBoard != null) {
			Puzzle puzzle = pieceBoard.puzzle;
			showMessage(getString(R.string.puzzle_info, levelIndex + 1, puzzle.width, puzzle.height,
					puzzle.pieces.size(), timeView.getText()));
		}
	}

	void showSupport() {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_address))));
	}

	void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getString(R.string.close), new NoOpDialogClickListener(this)).show();
	}

	/** With a hint left, one misplaced piece goes to its place; with none, the shop offers 5_hints. */
	void showHintShop() {
		int hints = Pref.getHints(this);
		// With none left the dialog lists only the first product, so its position 0 maps to
		// PRODUCTS[0].
		if (hints == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.no_hints)
					.setItems(new String[] {getResources().getStringArray(R.array.products)[0]},
							new ProductClickListener(this, PRODUCTS))
					.show();
		} else if (gameState == 2) {
			Piece piece = pieceBoard.misplacedPiece();
			// moveTo takes the top-left cell, so frame plus the piece's offset puts it exactly in
			// its solved place.
			pieceBoard.moveTo(piece, pieceBoard.frameX + piece.dx, pieceBoard.frameY + piece.dy);
			// The hint is spent before checkSolved, which may end the puzzle.
			grantHints(-1);
			gameView.invalidate();
			checkSolved();
		}
	}

	void grantHints(int count) {
		Pref.setHints(this, Pref.getHints(this) + count);
		hintButton.setText(getString(R.string.hint, Pref.getHints(this)));
	}

	/** Restores the purchases, then lists the products. */
	void showShop() {
		ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
		new PurchaseRestoreThread(this, dialog).start();
	}

	void showProducts() {
		// billing stays null until the service connects and again after it disconnects.
		if (billing == null) {
			showMessage(getString(R.string.store_unavailable));
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.shop)
					.setItems(R.array.products, new ProductClickListener(this, PRODUCTS)).show();
		}
	}

	/** Starts the store's buy flow; its result comes back as request 1001. */
	void buy(String product) {
		try {
			// Billing API version 3, an in-app product and an empty developer payload.
			Bundle buy = billing.getBuyIntent(3, getPackageName(), product, "inapp", "");
			PendingIntent pending = buy.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pending.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			showMessage(getString(R.string.store_unavailable));
		}
	}

	/** Hands the purchase flags and the settings to the renderer and redraws. */
	void refreshPurchases() {
		// update clears the renderer's bitmap cache, so every piece is redrawn in the new style
		// and theme.
		App.instance.game.update(Pref.getPuzzleType(this), App.instance.animated, Pref.getTheme(this));
		findViewById(R.id.bg).invalidate();
		gameView.invalidate();
	}

	void signIn() {
		apiClient.connect(getString(R.string.local_player));
		// signedIn is set without waiting on the connection; isSignedIn also asks the client.
		signedIn = true;
		accountInfoView.setText(apiClient.getCurrentPlayer());
		accountPanel.setVisibility(View.VISIBLE);
		accountInfoView.setVisibility(View.VISIBLE);
		levelsPanel.setVisibility(View.VISIBLE);
	}

	boolean isSignedIn() {
		return signedIn && apiClient.isConnected();
	}

	Games.Client getApiClient() {
		return apiClient;
	}

	void signOut() {
		apiClient.disconnect();
	}
}
