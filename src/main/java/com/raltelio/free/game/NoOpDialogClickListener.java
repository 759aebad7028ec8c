/*
 * Dialog button listener that runs no action, so the button only closes the dialog.
 */
package com.raltelio.free.game;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	final Main main;
	NoOpDialogClickListener(Main m) {
		this.main = m;
	}
	
	public void onClick(DialogInterface d, int button) {
		 // Do nothing
	}
}
