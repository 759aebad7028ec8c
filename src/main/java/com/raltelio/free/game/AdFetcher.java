/*
 * Requests getAdv off the main thread and, when an answer comes back, posts it to the app's
 * handler for ApplyProfileRunnable.
 */
package com.raltelio.free.game;

import java.util.HashMap;
import java.util.Map;

class AdFetcher extends Thread {

	final App app;

	AdFetcher(App a) {
		this.app = a;
	}

	public void run() {
		Map args = new HashMap();
		args.put("action", "getAdv");
		Map answer = NetworkTask.request(args);
		if (answer != null) {
			app.handler.post(new ApplyProfileRunnable(this, answer));
		}
	}
}
