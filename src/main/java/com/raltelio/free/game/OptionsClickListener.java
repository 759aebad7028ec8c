/*
 * Maps a pick in the options list by its position, then rebuilds the background and redraws, even
 * when the pick only opens the profile screen.
 */
package com.raltelio.free.game;

import android.content.DialogInterface;
import android.content.Intent;

/** Options: the three themes, the four piece styles, then the account screen. */
class OptionsClickListener implements DialogInterface.OnClickListener {

	static final String[] THEMES = {"light", "light2", "dark"};

	final Main main;

	OptionsClickListener(Main m) {
		this.main = m;
	}

	public void onClick(DialogInterface d, int which) {
		if (which < THEMES.length) {
			Pref.setTheme(main, THEMES[which]);
		} else if (which < THEMES.length + 4) {
			// Positions 3 to 6 become styles 0 to 3: position 5 gives style 2.
			Pref.setPuzzleType(main, which - THEMES.length);
		} else {
			main.startActivity(new Intent(main, MtoyProfile.class));
		}
		App.instance.rebuildBackground();
		main.refreshPurchases();
	}
}
