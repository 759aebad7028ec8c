/*
 * Stand-in for Play Games, which is not available here: the client signs a local player in and
 * out, and Leaderboards and Achievements give the intents that show them.
 */
package com.google.android.gms.games;

import android.content.Intent;

public final class Games {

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
		public String getCurrentPlayer() {
			return player;
		}
	}

	public static final class Leaderboards {
		public static Intent getAllLeaderboardsIntent(String player) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").putExtra("player", player);
		}
	}

	public static final class Achievements {
		public static Intent getAchievementsIntent(String player) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putExtra("player", player);
		}
	}
}
