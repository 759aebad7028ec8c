package com.raltelio.free.game;

import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

/** Makes the grid of one LevelsUN tab; the tab's tag is its block count. */
class LevelTabFactory implements TabHost.TabContentFactory {

	final LevelsUN levels;

	LevelTabFactory(LevelsUN l) {
		this.levels = l;
	}

	public View createTabContent(String tag) {
		GridView grid = new GridView(levels);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(LevelsUN.CELL_WIDTH * 10);
		grid.setAdapter(levels.new LevelAdapter(Integer.parseInt(tag)));
		return grid;
	}
}
