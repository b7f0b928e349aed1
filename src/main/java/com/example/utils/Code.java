/*
 * Draws the given text as a noisy 120×48 bitmap. Each character gets its own horizontal slot, a
 * random dark color, random bolding and a small vertical jitter, and four random lines are then
 * drawn across the image. A single shared instance, created lazily by getInstance(), holds the
 * Random used for all drawing.
 */
package com.example.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Code {

	private static final int WIDTH = 120, HEIGHT = 48, LINES = 4;
	private static Code code;
	private final Random random = new Random();

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	public Bitmap createBitmap(String text) {
		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		// Spreads 110 px, the width minus two 5 px margins, evenly over the characters; for
		// example, 4 characters get 27.5 px each. The max with 1 avoids dividing by zero, and an
		// empty string draws only the lines.
		float step = (WIDTH - 10f) / Math.max(text.length(), 1);
		for (int i = 0; i < text.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// The baseline sits at 70% of the height (33.6 px), shifted by a random -4 to +3 px.
			c.drawText(String.valueOf(text.charAt(i)), 5 + i * step, HEIGHT * 0.7f + random.nextInt(8) - 4, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	private int randomColor() {
		// Each channel stays below 160, so strokes stay darker than the light gray (230)
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
