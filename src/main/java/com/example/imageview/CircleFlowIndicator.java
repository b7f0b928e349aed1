/*
 * Draws a row of dots, one per page, filling the dot at current and outlining the rest. ViewFlow
 * pushes the page count and position through update, which remeasures only when the count changes
 * and always redraws.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private int count, current;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4dp and each dot takes a slot of 4 radii. For example, at density 2 the
		// radius is 8px, so three dots need 96px plus padding.
		radius = 4 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(radius / 3);
	}

	void update(int count, int current) {
		boolean resize = count != this.count;
		this.count = count;
		this.current = current;
		if (resize) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2 + paint.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = radius * 4;
		// Centers the dot row horizontally: the first center sits half a slot past the row's left
		// edge.
		float x = (getWidth() - step * count) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
