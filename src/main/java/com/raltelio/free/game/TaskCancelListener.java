/*
 * Runs when the progress dialog is cancelled. It finishes the task's activity, then cancels the
 * task and interrupts its background thread.
 */
package com.raltelio.free.game;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    
    final NetworkTask task;
    
    TaskCancelListener(NetworkTask task) {
        this.task = task;
    }
    
    public void onCancel(DialogInterface dialog) {
    	task.activity.finish();
        task.cancel(true);
    }
}
