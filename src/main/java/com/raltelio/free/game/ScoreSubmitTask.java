/*
 * Score task that needs only a Context. When the reply's result equals 1 and it carries a score
 * table, the table is passed to MtoyProfile.restoreScores; a null or other reply changes nothing.
 */
package com.raltelio.free.game;

import android.content.Context;

import java.util.Map;

final class ScoreSubmitTask extends BaseTask {
	
	final Context context;
	
	ScoreSubmitTask(Context c) {
		this.context = c;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onResult((Map)result);
	}
	
	
	protected void onResult(Map result) {
		super.onPostExecute(result);
		
		if(result != null) {
			if(result.get("result").equals(new Integer(1))) {				
				if(result.containsKey("score")) {
					MtoyProfile.restoreScores(context, (Object[][])result.get("score"));
				}			
			}
		}
	}	
}
