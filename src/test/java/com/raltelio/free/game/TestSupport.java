package com.raltelio.free.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the stand-in server, waiting for tasks, the last dialog's message. */
final class TestSupport {

	/** Starts the stand-in server on a free loopback port and points gameserver.url at it. */
	static GameServer server() throws Exception {
		GameServer server = new GameServer(0);
		System.setProperty("gameserver.url", server.url());
		return server;
	}

	/** Points gameserver.url at a loopback port where nothing listens. */
	static void noServer() {
		System.setProperty("gameserver.url", "http://127.0.0.1:9/app/");
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	/** The message of the latest alert dialog, or null. */
	static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
