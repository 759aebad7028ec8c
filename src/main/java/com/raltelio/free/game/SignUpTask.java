/*
 * Account creation task. Result 1 stores the email and password, restores any returned scores and
 * shows the logged-in view. Codes 3, 4 and 5 show the taken-email, invalid-email and
 * invalid-password messages, and other codes show "error " plus the number.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class SignUpTask extends NetworkTask {
	
	final String email;
	final String password;
	final MtoyProfile profile;
	
	SignUpTask(MtoyProfile p, Activity a, String email, String password) {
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
		
		super.onResult(result);
		if(result != null) {
				
			int ret = (Integer)result.get("result");
			switch(ret) {
				case(1): {
					
					MtoyProfile.setStoredUserName(profile, this.email);
					MtoyProfile.setStoredPassword(profile, this.password);
					
					if(result.containsKey("score")) {
						MtoyProfile.restoreScores(profile, (Object[][])result.get("score"));
					}
					profile.showLoggedView();
					
					break;
				}
				case(3): {
					profile.showError(profile.getString(R.string.email_already_taken));
					break;
				}
				case(4): {
					profile.showError(profile.getString(R.string.email_not_valid));
					break;
				}
				case(5): {
					profile.showError(profile.getString(R.string.password_not_valid));
					break;
				}
				// Error codes leave the current view in place; only a null reply or a cancel
				// switches to the logged-out view with a network error.
				default: {
					profile.showError("error " + ret);
				}
			}
		}
		else {
			profile.showError(profile.getString(R.string.network_error));
			profile.showNotLoggedView();
		}
	}
	
	@Override
	protected void onCancelled() {
		profile.showError(profile.getString(R.string.network_error));
		profile.showNotLoggedView();
	}	
}
