/*
 * Hands a profile map to App.instance.ads and then calls applyProfile, so the map is in place
 * before it is applied.
 */
package com.raltelio.free.game;

import java.util.Map;

class ApplyProfileRunnable implements Runnable {
	final AdFetcher owner;
	final Map profileData;
	ApplyProfileRunnable(AdFetcher owner, Map profileData) {
		this.owner = owner;
		this.profileData = profileData;
	}
	public void run() {
				
		App.instance.ads.profileData = this.profileData;
		App.instance.ads.applyProfile();
	}
}
