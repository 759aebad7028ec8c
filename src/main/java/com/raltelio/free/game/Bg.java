/*
 * A View that paints App's shared background bitmap at its top-left corner once App has built one,
 * and otherwise fills itself with the RGB colour packed in color.
 */
package com.raltelio.free.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Bg extends View {
	public Integer color = 0;

	public Bg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bg(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null) {
			// ignore
		} else if (App.instance != null && App.instance.background != null) {
			canvas.drawBitmap(App.instance.background, 0, 0, null);
		} else {
			// color is read as 0xRRGGBB with the alpha bits ignored; for example, 0x336699 gives
			// red 0x33, green 0x66 and blue 0x99.
			int red = (color & 0xff0000) >> 16;
			int green = (color & 0xff00) >> 8;
			int blue = (color & 0xff);
			canvas.drawRGB(red, green, blue);
		}
	}
}
