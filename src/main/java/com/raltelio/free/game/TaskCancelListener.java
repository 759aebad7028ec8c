package com.raltelio.free.game;

import android.app.Activity;
import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    
    final NetworkTask task;
    
    TaskCancelListener(NetworkTask task) {
        this.task = task;
    }
    
    public void onCancel(DialogInterface dialog) {
    	Activity activity = (Activity)((NetworkTask)task).activity;
    	activity.finish();
        task.cancel(true);
    }
}
