/*
 * Posted to main.handler after a hint purchase is consumed; grants 10 hints through Main.
 */
package com.raltelio.free.game;

class GrantHintsRunnable implements Runnable {

	final PurchaseRestoreThread task;
	
	GrantHintsRunnable(PurchaseRestoreThread r) {
		this.task = r;
	}
	
	public void run() {
		task.main.grantHints(10);
	}
}
