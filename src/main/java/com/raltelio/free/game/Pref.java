/*
 * Reads and writes the player's settings in the private "settings" preferences, each setter
 * committing at once.
 */
package com.raltelio.free.game;

import android.content.Context;
import android.content.SharedPreferences;

/** The player's settings: theme, piece style and hints left. */
final class Pref {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	static String getTheme(Context context) {
		// A theme never set reads as light.
		return prefs(context).getString("theme", "light");
	}

	static void setTheme(Context context, String theme) {
		prefs(context).edit().putString("theme", theme).commit();
	}

	static int getPuzzleType(Context context) {
		// Style 0 gives square cells, since the renderer rounds corners by cellSize * type / 6.
		return prefs(context).getInt("puzzleType", 0);
	}

	static void setPuzzleType(Context context, int type) {
		prefs(context).edit().putInt("puzzleType", type).commit();
	}

	static int getHints(Context context) {
		// A new player starts with three hints.
		return prefs(context).getInt("hints", 3);
	}

	static void setHints(Context context, int hints) {
		prefs(context).edit().putInt("hints", hints).commit();
	}
}
