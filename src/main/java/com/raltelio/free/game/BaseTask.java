package com.raltelio.free.game;

import android.os.AsyncTask;

import java.util.Map;

/** Sends its map to the game server without a dialog. */
abstract class BaseTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		return NetworkTask.request((Map) params[0]);
	}
}
