package com.raltelio.free.game;

import android.view.View;

class LevelClickListener2 implements View.OnClickListener {

	final LevelsUN levels;

	LevelClickListener2(LevelsUN l) {
		this.levels = l;
	}

	public void onClick(View v) {
		levels.requestLevel((LevelsUN.LevelButton) v);
	}
}
