/*
 * Requests a LevelsUN level from the server; a result of 1 hands its levelData to LevelsUN, while
 * any other answer or none shows the network error.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class LevelRequestTask extends NetworkTask {

	final LevelsUN levels;

	LevelRequestTask(LevelsUN l, Activity a) {
		super(a);
		this.levels = l;
	}

	@Override
	protected void onResult(Map result) {
		super.onResult(result);
		if (result != null && result.get("result").equals(new Integer(1))) {
			levels.returnLevelData((int[]) result.get("levelData"));
		} else {
			levels.showError(levels.getString(R.string.network_error));
		}
	}
}
