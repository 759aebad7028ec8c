/*
 * Turns a tap on a grid item of Levels into a level index by adding the page's first index, and
 * ignores locked levels.
 */
package com.raltelio.free.game;

import android.view.View;
import android.widget.AdapterView;

class LevelClickListener implements AdapterView.OnItemClickListener {

	final Levels levels;

	LevelClickListener(Levels l) {
		this.levels = l;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (levels.progress.isUnlocked(levels.pageStart + position)) {
			levels.finishWithLevel(levels.pageStart + position);
		}
	}
}
