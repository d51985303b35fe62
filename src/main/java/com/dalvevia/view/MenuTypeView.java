/*
 * Draws a one-pixel vertical divider down the right edge of a menu-type item. When marked focused,
 * it draws a curved notch bulging left in the middle of that edge. The focused state comes only
 * from setFocused, which stores the flag and redraws the view. isFocused reports that flag rather
 * than real input focus. Both paints use the line_dark colour loaded from resources at
 * construction.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevia.R;

public class MenuTypeView extends View {

	private Paint linePaint, curvePaint;
	private int lineColor = Color.BLACK;
	private boolean isFocused;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MenuTypeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public MenuTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MenuTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MenuTypeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setStyle(Paint.Style.STROKE);
		lineColor = context.getResources().getColor(R.color.line_dark);
		linePaint.setColor(lineColor);

		// Anti-aliasing is used only for the curve, so the straight segments stay crisp one-pixel
		// lines.
		curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		curvePaint.setAntiAlias(true);
		curvePaint.setStrokeWidth(1f);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setColor(lineColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (isFocused) {
			// Right border with a curved notch bulging left in the vertical middle
			int offset = (height - width) / 2;
			// Lines are drawn at x = width - 1 to keep them inside the view's bounds. Example:
			// with width 40 and height 100, offset is 30, so the line runs from 0 to 30. A curve
			// then goes from (39,30) through the control point (0,50) to (39,70), and the line
			// resumes from 70 to 100.
			canvas.drawLine(width - 1, 0, width - 1, offset, linePaint);
			Path path = new Path();
			path.moveTo(width - 1, offset);
			path.quadTo(0, offset + width / 2, width - 1, offset + width);
			canvas.drawPath(path, curvePaint);
			canvas.drawLine(width - 1, offset + width, width - 1, height, linePaint);
		} else {
			canvas.drawLine(width - 1, 0, width - 1, height, linePaint);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean isFocused() {
		return isFocused;
	}

	/**
	 * invalidate schedules a redraw so the notch appears or disappears at once.
	 */
	public void setFocused(boolean isFocused) {
		this.isFocused = isFocused;
		invalidate();
	}
}
