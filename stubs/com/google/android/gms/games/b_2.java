/*
 * Stand-in for Play Games, which is not available here: the client signs a local player in and
 * out, and j and g give the intents that show the leaderboards and the achievements.
 */
package com.google.android.gms.games;

import android.content.Intent;

public final class b_2 {

	public static final class Client {

		private String player;

		public void connect(String playerName) {
			player = playerName;
		}

		public void disconnect() {
			player = null;
		}

		public boolean isConnected() {
			return player != null;
		}

		/** The signed-in player, or null. */
		public String b() {
			return player;
		}
	}

	/** Leaderboards. */
	public static final class j {
		public static Intent a(String player) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").putExtra("player", player);
		}
	}

	/** Achievements. */
	public static final class g {
		public static Intent a(String player) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putExtra("player", player);
		}
	}
}
