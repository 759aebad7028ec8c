/*
 * Password change task. Result 1 stores the new password, shows a confirmation and returns to the
 * logged-in view. Codes 5 and 7 show specific messages, other codes show "error " plus the number,
 * and a null reply shows a network error.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class PasswordChangeTask extends NetworkTask {

	final String password;
	final MtoyProfile profile;
	
	PasswordChangeTask(MtoyProfile p, Activity a, String pwd) {
		super(a);
		this.profile = p;
		this.password = pwd;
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
					
					MtoyProfile.setStoredPassword(profile, this.password);
					profile.showError(profile.getString(R.string.password_has_changed));
					profile.showLoggedView();
					
					break;
				}
				case(5): {
					profile.showError(profile.getString(R.string.password_not_valid));
					break;
				}
				case(7): {
					profile.showError(profile.getString(R.string.invalid_email_or_password));
					break;
				}
				default: {
					profile.showError("error " + ret);
				}
			}
		}
		else {
			profile.showError(profile.getString(R.string.network_error));
		}
	}	
}
