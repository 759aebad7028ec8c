/*
 * Single click listener shared by Main's buttons. onClick compares the clicked view by identity
 * with each button field of Main and runs the matching action: opening a screen, launching the
 * store page or ad link, or starting Play Games screens. Views that match no field are ignored.
 */
package com.raltelio.free.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.games.Games;

class MainMenuClickListener implements View.OnClickListener {

	final Main main;
	
	MainMenuClickListener(Main m) {
		this.main = m;
	}
	
	public void onClick(View v) {
		
    	if(v == main.settingsButton) {
    		main.showMainMenu();
    	}
    	else if(v == main.helpButton) {
    		main.showHelp();
    	}
    	else if(v == main.optionsButton) {
    		main.showOptions();
    	}
    	else if(v == main.levelsPanel) {
    		main.showLevels();
    	}  
    	else if(v == main.aboutButton) {
    		main.showAbout();
    	}
    	else if(v == main.rateButton) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raltelio.free.game"));
            // If no app can handle the store intent, the exception is swallowed and the click does
            // nothing.
            try { main.startActivity(i); } catch (ActivityNotFoundException e) {}
    	}       	
    	
    	
    	else if(v == main.startButton) {
    		// The start button acts only when gameState is 2, by calling pauseGame and then
    		// resumeGame in that order.
    		if(main.gameState == 2) {
    			
    			main.pauseGame();
    			main.resumeGame();
    		}
    	}   
    	
    	else if(v == main.hintButton) {
    		main.showHintShop();
    	}
    	else if(v == main.shopButton) {
    		main.showShop();
    	}
    	else if(v == main.infoButton) {
    		main.showInfo();
    	}
    	else if(v == main.adButton) {
    		// Opens whatever URL the ads object reports at the moment of the click.
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(App.instance.ads.getAdUrl()));
    		main.startActivity(i);
    	}
    	
    	
    	else if(v == main.profileButton) {
    		main.signIn();
    	}
    	else if(v == main.leaderboardButton) {
    		if (main.isSignedIn()) {
    			// Shown only to a signed-in user; otherwise the click starts sign-in. 5001 is the
    			// request code Main receives back in onActivityResult.
    			main.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(main.getApiClient().getCurrentPlayer()), 5001);
    		}
            else {
    			main.signIn();
            }
    	}
    	else if(v == main.achievementsButton) {
    		if (main.isSignedIn()) {
    			main.startActivityForResult(Games.Achievements.getAchievementsIntent(main.getApiClient().getCurrentPlayer()), 5001);
    		}
            else {
    			main.signIn();
            }
    	}
    	else if(v == main.signOutButton) {
    		// Besides signing out, it clears signedIn and hides the account panel, account info
    		// and levels panel directly.
    		main.signOut();
    		main.signedIn = false;
    		main.accountPanel.setVisibility(View.GONE);
    		main.accountInfoView.setVisibility(View.GONE);
    		main.levelsPanel.setVisibility(View.GONE);
    	}
    	else if(v == main.supportButton) {
    		main.showSupport();
    	}     	
    }
}
