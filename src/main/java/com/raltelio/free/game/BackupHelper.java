/*
 * Wraps BackupManager; isAvailable probes for the class by name, and backup marks the app's data
 * changed so a backup is scheduled.
 */
package com.raltelio.free.game;

import android.app.backup.BackupManager;
import android.content.Context;

class BackupHelper {

	final BackupManager manager;

	BackupHelper(Context context) {
		this.manager = new BackupManager(context);
	}

	/** Throws where the platform has no BackupManager. */
	static void isAvailable() throws ClassNotFoundException {
		Class.forName("android.app.backup.BackupManager");
	}

	void backup() {
		manager.dataChanged();
	}
}
