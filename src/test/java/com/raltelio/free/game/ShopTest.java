package com.raltelio.free.game;

import static com.raltelio.free.game.TestSupport.await;
import static com.raltelio.free.game.TestSupport.lastMessage;
import static com.raltelio.free.game.PurchaseVerifier.verify;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.store.billing.api.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	InAppBillingService.Stub store;

	void bindStore() {
		store = new InAppBillingService.Stub(App.instance);
		String v = "com.android.vending";
		shadowOf(App.instance).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(v + ".billing.InAppBillingService.BIND").setPackage(v), new ComponentName(v, "B"), store);
	}

	static Main main() {
		Main main = Robolectric.setupActivity(Main.class);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static ProgressDialog restore(View v) throws Exception {
		if (v != null) {
			v.performClick();
		}
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		await(() -> !dialog.isShowing());
		return dialog;
	}

	static void panels(Main m, int vis) {
		for (View v : new View[] {m.accountPanel, m.accountInfoView, m.levelsPanel}) {
			assertEquals(vis, v.getVisibility());
		}
	}

	/** Shop: with no store bound, the restore fails and the store is said to be unavailable. */
	@Test
	public void shopWithoutStore() throws Exception {
		Main main = main();
		restore(main.shopButton);
		assertTrue(main.purchasesFailed);
		assertEquals(main.getString(R.string.store_unavailable), lastMessage());
	}

	/** Shop: the products are listed, a pick starts the buy flow and its result restores again. */
	@Test
	public void shopBuysAndRestoresAgain() throws Exception {
		bindStore();
		Main main = main();
		ProgressDialog first = restore(main.shopButton);
		assertTrue(main.purchasesLoaded);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
		assertEquals("elp", shadowOf(main).getNextStartedActivity().getStringExtra("sku"));
		shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, null);
		assertNotSame(first, restore(null));
		assertEquals("Shop", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Shop: purchases the store holds are refused without the real key; nothing is granted. */
	@Test
	public void heldPurchasesAreRefused() throws Exception {
		bindStore();
		for (String p : new String[] {"5_hints", "elp", "hardest"}) {
			store.addPurchase("{\"productId\":\"" + p + "\",\"purchaseToken\":\"t" + p + "\"}", "c2ln");
		}
		Main main = main();
		int hints = Pref.getHints(main);
		restore(main.shopButton);
		assertTrue(main.purchasesLoaded);
		assertEquals(hints, Pref.getHints(main));
		assertFalse(App.instance.extraPackPurchased || App.instance.hardestPurchased);
	}

	/** PurchaseVerifier.verify refuses missing data and missing or bad signatures. */
	@Test
	public void verifyRefuses() {
		String d = "{\"productId\":\"elp\"}";
		assertFalse(verify(null, "c2ln") || verify("", "c2ln"));
		assertFalse(verify(d, null) || verify(d, ""));
		assertFalse(verify(d, "!!") || verify(d, "c2ln"));
	}

	/** Restore thread: a billing that throws sets neither flag, and the dialog still closes. */
	@Test
	public void restoreFailures() throws Exception {
		Main main = main();
		main.billing = new InAppBillingService.Stub(main) {
			@Override
			public Bundle getPurchases(int v, String p, String t, String c) {
				throw new RuntimeException();
			}
		};
		restore(main.shopButton);
		assertFalse(main.purchasesFailed || main.purchasesLoaded);
	}

	/** DiffActivity binds and unbinds the billing service, with and without a store. */
	@Test
	public void diffActivityBindsAndUnbinds() {
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				bindStore();
			}
			ActivityController<DiffActivity> c = Robolectric.buildActivity(DiffActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(i == 1 ? store : null, c.get().billing);
			c.destroy();
			assertTrue(shadowOf(App.instance).getUnboundServiceConnections().contains(c.get().serviceConnection));
		}
	}

	/** Play Games: the profile button signs in and shows the account and levels panels. */
	@Test
	public void profileSignsIn() {
		Main main = main();
		assertEquals(View.GONE, main.accountPanel.getVisibility());
		main.profileButton.performClick();
		assertTrue(main.isSignedIn());
		assertEquals("Local player", main.accountInfoView.getText().toString());
		panels(main, View.VISIBLE);
	}

	/** Play Games: leaderboard and achievements sign in first, then start their intents (5001). */
	@Test
	public void leaderboardAndAchievements() {
		Main main = main();
		for (View v : new View[] {main.leaderboardButton, main.achievementsButton}) {
			main.signOutButton.performClick();
			v.performClick();
			assertTrue(main.isSignedIn());
			assertNull(shadowOf(main).getNextStartedActivityForResult());
			v.performClick();
			IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(5001, started.requestCode);
			assertEquals("Local player", started.intent.getStringExtra("player"));
			assertTrue(started.intent.getAction().endsWith(v == main.leaderboardButton ? "BOARDS" : "MENTS"));
		}
	}

	/** Play Games: sign out hides the three panels. */
	@Test
	public void signOutHidesPanels() {
		Main main = main();
		main.profileButton.performClick();
		main.signOutButton.performClick();
		assertFalse(main.signedIn || main.apiClient.isConnected());
		panels(main, View.GONE);
	}
}
