/*
 * Password reset task. Result 1 clears the stored user name and password, shows a notice and
 * returns to the logged-out view. Result 6 reports an unknown email, other codes show "error "
 * plus the number, and a null reply shows a network error.
 */
package com.raltelio.free.game;

import android.app.Activity;

import java.util.Map;

class PasswordResetTask extends NetworkTask {

	final MtoyProfile profile;
	
	PasswordResetTask(MtoyProfile p, Activity a) {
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
			int ret = (Integer)result.get("result");
			switch(ret) {
				case(1): {
					
					// The stored credentials are emptied because the server has replaced the
					// password.
					MtoyProfile.setStoredUserName(profile, "");
					MtoyProfile.setStoredPassword(profile, "");
					
					profile.showError(profile.getString(R.string.new_password_been_sent));
					profile.showNotLoggedView();
					
					break;
				}
				case(6): {
					profile.showError(profile.getString(R.string.email_not_exist));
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
