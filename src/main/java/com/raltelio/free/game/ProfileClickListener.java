/*
 * Click listener shared by MtoyProfile's buttons. Each "select" button only switches to its form
 * view, while the paired action button sends the login, account creation, reset or change request.
 * The logout button calls logout directly, and any other view is ignored.
 */
package com.raltelio.free.game;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {
	
	final MtoyProfile profile;
	ProfileClickListener(MtoyProfile p) {
		this.profile = p;
	}
	
    public void onClick(View v) {    	
    	if(v == profile.loginSelectButton) {
    		profile.showLoginView();
    	}
    	else if(v == profile.loginButton) { 
    		profile.login();    		
    	}
    	else if(v == profile.createAccountSelectButton) {
    		profile.showCreateAccountView();
    	}
    	else if(v == profile.createAccountButton) {
    		profile.createAccount();
    	}
    	else if(v == profile.logoutButton) {
    		profile.logout();
    	}
    	else if(v == profile.resetPasswordSelectButton) {
    		profile.showResetPasswordView();
    	}
    	else if(v == profile.resetPasswordButton) {
    		profile.resetPassword();
    	}
    	else if(v == profile.changePasswordSelectButton) {
    		profile.showChangePasswordView();
    	}
    	else if(v == profile.changePasswordButton) {
    		profile.changePassword();
    	}
    }
}
