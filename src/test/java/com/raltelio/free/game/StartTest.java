package com.raltelio.free.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts Main against the stand-in server and saves a picture of the screen (-Dshot=file.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsTheMenuOverTheBackground() throws Exception {
		// The server starts first, so gameserver.url is already set when Main is created.
		GameServer server = TestSupport.server();
		Main main = Robolectric.setupActivity(Main.class);
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		File file = new File(System.getProperty("shot", "target/main.png"));
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Stopping before the asserts means a failing assert never leaves the server running.
		server.stop();
		assertEquals(View.VISIBLE, main.menuPanel.getVisibility());
		assertTrue(main.levelsPanel.isShown());
	}
}
