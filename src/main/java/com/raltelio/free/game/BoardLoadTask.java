/*
 * Network task that turns the server's reply into a game board for Main, or reports a network
 * error when no reply arrives.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class BoardLoadTask extends NetworkTask {

	
	final Main main;
	
	BoardLoadTask(Main m, Activity a) {
		super(a);
		this.main = m;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onResult((Map)result);
	}
	
	
	@Override
	protected void onResult(Map result) {
		// Called first so the progress dialog is dismissed; then the int[][] stored under "data"
		// becomes both the Board and Main.boardData before startGame runs.
		super.onResult(result);
		if(result != null) {		
    		int[][] data = (int[][])result.get("data");
    		main.board = new Board(data);	
    		main.boardData = data;		
    		main.startGame();
		}
		else {
			main.showMessage(main.getString(R.string.network_error));
		}
	}
}
