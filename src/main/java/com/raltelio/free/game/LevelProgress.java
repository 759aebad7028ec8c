package com.raltelio.free.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.BitSet;

/** The solved levels and the score of one difficulty, kept in private preferences. */
class LevelProgress {

	int difficulty;
	int score;
	BitSet solved;

	static LevelProgress load(Context context, int difficulty) {
		SharedPreferences prefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE);
		LevelProgress lp = new LevelProgress();
		lp.difficulty = difficulty;
		lp.score = prefs.getInt("score" + difficulty, 0);
		lp.solved = BitSet.valueOf(Base64.decode(prefs.getString("solved" + difficulty, ""), Base64.DEFAULT));
		return lp;
	}

	static void save(Context context, LevelProgress lp) {
		// restoreScores may hand over no BitSet when the server's copy could not be read.
		byte[] solved = lp.solved == null ? new byte[0] : lp.solved.toByteArray();
		context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit()
				.putInt("score" + lp.difficulty, lp.score)
				.putString("solved" + lp.difficulty, Base64.encodeToString(solved, Base64.NO_WRAP))
				.commit();
	}

	/** A first solve adds the puzzle's piece count to the score. */
	void solve(int index, int pieceCount) {
		if (!solved.get(index)) {
			solved.set(index);
			score += pieceCount;
		}
	}
}
