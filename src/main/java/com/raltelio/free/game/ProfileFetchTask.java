/*
 * Fetches the signed-in profile. Result 1 restores any returned scores before showing the
 * logged-in view, and other results show the logged-out view. A null reply also shows a network
 * error, and cancelling finishes the profile activity.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class ProfileFetchTask extends NetworkTask {
	
	final MtoyProfile profile;
	
	ProfileFetchTask(MtoyProfile p, Activity a) {
		super(a);
		this.profile = p;		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onResult((Map)result);
	}	
	
	
	@Override
	protected void onResult(Map result) {
		super.onResult(result);
		if(result != null) {
			if(result.get("result").equals(new Integer(1))) {
				
				if(result.containsKey("score")) {
					MtoyProfile.restoreScores(profile, (Object[][])result.get("score"));
				}
				
				profile.showLoggedView();
			}
			else {
				profile.showNotLoggedView();
			}
		}
		else {
			profile.showError(profile.getString(R.string.network_error));
			profile.showNotLoggedView();
		}
	}
	
	@Override
	protected void onCancelled() {
		profile.finish();
	}	
}
