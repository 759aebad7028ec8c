/*
 * Login request task. A reply whose "result" equals 1 stores the email and password, shows the
 * logged-in view and restores any scores sent back. Any other result shows an invalid-credentials
 * message; a null reply or a cancelled task shows a network error.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class LoginTask extends NetworkTask {
	final String email;
	final String password;
	final MtoyProfile profile;		
	
	LoginTask(MtoyProfile p, Activity a, String email, String password) {
		super(a);
		this.profile = p;
		this.email = email;
		this.password = password;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Map)result);
	}
	
	@Override
	protected void onResult(Map result) {
		
		// Runs first so the progress dialog is gone before the views change.
		super.onResult(result);
		if(result != null) {
			if(result.get("result").equals(new Integer(1))) {
				
				MtoyProfile.setStoredUserName(profile, this.email);
				MtoyProfile.setStoredPassword(profile, this.password);
				
				profile.showLoggedView();
				
				if(result.containsKey("score")) {
					MtoyProfile.restoreScores(profile, (Object[][])result.get("score"));
				}			
			}
			else {
				profile.showError(profile.getString(R.string.invalid_email_or_password));
			}	
		}
		else {
			profile.showError(profile.getString(R.string.network_error));
		}
	}
	
	@Override
	protected void onCancelled() {
		profile.showError(profile.getString(R.string.network_error));
		// After cancelling, the profile falls back to the logged-out view.
		profile.showNotLoggedView();
	}	
}
