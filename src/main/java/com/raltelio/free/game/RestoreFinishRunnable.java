/*
 * Runs on main.handler after a restore. It dismisses the dialog, refreshes purchases on Main and
 * runs afterRestore, but only when a dialog was passed.
 */
package com.raltelio.free.game;

class RestoreFinishRunnable implements Runnable {

	final PurchaseRestoreThread task;
	
	RestoreFinishRunnable(PurchaseRestoreThread r) {
		this.task = r;
	}
	
	public void run() {
		if(task.dialog != null) {
    		try {
    			task.dialog.dismiss();
    		} catch(Exception dialogCloseException) { }
    		task.main.refreshPurchases();
    		
    		task.main.afterRestore.run();
    	}
	}
}
