/*
 * Receives the billing binding and stores the service interface in whichever activity it was built
 * for: Main when one was given, otherwise DiffActivity.
 */
package com.raltelio.free.game;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.store.billing.api.InAppBillingService;

/** Hands the store's billing service to the activity that bound it. */
class BillingConnection implements ServiceConnection {

	final DiffActivity diffActivity;
	final Main main;

	BillingConnection(DiffActivity d) {
		this.diffActivity = d;
		this.main = null;
	}

	BillingConnection(Main m) {
		this.diffActivity = null;
		this.main = m;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		setBilling(InAppBillingService.Stub.asInterface(service));
	}

	/**
	 * The field becomes null on disconnect; Main.showProducts treats null as the store being
	 * unavailable.
	 */
	public void onServiceDisconnected(ComponentName name) {
		setBilling(null);
	}

	private void setBilling(InAppBillingService billing) {
		if (main != null) {
			main.billing = billing;
		} else {
			diffActivity.billing = billing;
		}
	}
}
