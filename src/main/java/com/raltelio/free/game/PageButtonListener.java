/*
 * Moves Levels one page forward or back depending on which of its two buttons was clicked; other
 * views are ignored.
 */
package com.raltelio.free.game;

import android.view.View;

class PageButtonListener implements View.OnClickListener {

	final Levels levels;
	final View next;
	final View prev;

	PageButtonListener(Levels l, View next, View prev) {
		this.levels = l;
		this.next = next;
		this.prev = prev;
	}

	public void onClick(View v) {
		if (v == next) {
			levels.showPage(levels.currentPage + 1);
		} else if (v == prev) {
			levels.showPage(levels.currentPage - 1);
		}
	}
}
