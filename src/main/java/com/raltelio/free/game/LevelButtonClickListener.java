/*
 * Routes a click on a LevelsUN level button to LevelsUN.requestLevel, passing the clicked button.
 */
package com.raltelio.free.game;

import android.view.View;

class LevelButtonClickListener implements View.OnClickListener {

	final LevelsUN levels;

	LevelButtonClickListener(LevelsUN l) {
		this.levels = l;
	}

	public void onClick(View v) {
		levels.requestLevel((LevelsUN.LevelButton) v);
	}
}
