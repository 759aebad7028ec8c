package com.raltelio.free.game;

import android.content.Context;
import android.content.SharedPreferences;

/** Best times, in seconds, of the unlimited levels, by "WxHxN". */
class ScoreStore {

	private static ScoreStore instance;

	static ScoreStore getInstance() {
		if (instance == null) {
			instance = new ScoreStore();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return App.instance.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	/** The best time, or -1 when the level was never solved. */
	int getScore(String levelCode) {
		return prefs().getInt(levelCode, -1);
	}

	void setScore(String levelCode, int seconds) {
		prefs().edit().putInt(levelCode, seconds).commit();
	}
}
