/*
 * Touch listener that opens the store page or the website as soon as one of Main's link buttons is
 * pressed down.
 */
package com.raltelio.free.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class MarketLinkTouchListener implements View.OnTouchListener {

	
	
	final Main main;
	MarketLinkTouchListener(Main m) {
		this.main = m;
	}
	
	public boolean onTouch(View v, MotionEvent ev) {
		
		boolean handled = false;
        
        // Only ACTION_DOWN is acted on, and it is reported as handled even for a view that matches
        // no button; every other action returns false.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {        	
        	try {
        	if(v == main.marketButton1) {
        		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raltelio.free.game"));
                main.startActivity(marketIntent);            	
        	}    
        	else if(v == main.marketButton2) {
        		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raltelio.free.game"));
                main.startActivity(marketIntent);            	
        	}   
        	else if(v == main.websiteButton) {
        		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.puzzlesite.example/bp.jsp"));
                main.startActivity(webIntent);  
        	}        	
        	} catch (ActivityNotFoundException e) {}
        	handled = true;
        }
        
        return handled;
	}
}
