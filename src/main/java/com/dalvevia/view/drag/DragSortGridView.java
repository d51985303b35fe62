package com.dalvevia.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells are reordered by dragging. A long press lifts the cell: a copy of it
 * follows the finger while the cell itself is hidden. Dropping it over another cell reports both
 * positions to the adapter when the adapter is an OnReorderContentListener; the adapter moves the
 * item. A drop outside the cells, or on the cell itself, changes nothing.
 */
public class DragSortGridView extends GridView {

	/**
	 * Where the last touch went down, in this view's coordinates. The long press starts from it.
	 */
	private int downX;
	private int downY;
	/**
	 * Where the finger is while dragging.
	 */
	private int lastX;
	private int lastY;
	/**
	 * The touch point inside the lifted cell, so the copy keeps its place under the finger.
	 */
	private int offsetX;
	private int offsetY;

	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private Bitmap dragBitmap;
	private Paint dragPaint = new Paint();

	public DragSortGridView(Context context) {
		super(context);
		init();
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The copy is drawn half transparent, so the cell under it stays visible.
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				startDrag(view, position);
				// Consumed, so the long press does not end in an item click.
				return true;
			}
		});
	}

	private void startDrag(View view, int position) {
		dragPosition = position;
		dragView = view;
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		lastX = downX;
		lastY = downY;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
		view.setVisibility(View.INVISIBLE);
		// A scrolling parent must not take the moves of the drag.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void stopDrag() {
		if (dragView != null) {
			dragView.setVisibility(View.VISIBLE);
		}
		dragView = null;
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	/**
	 * The drop target is the cell under the finger. The drag ends before the adapter is told, so
	 * the hidden cell is shown again before the grid redraws the new order.
	 */
	private void drop(int x, int y) {
		int fromPosition = dragPosition;
		int toPosition = pointToPosition(x, y);
		stopDrag();
		ListAdapter adapter = getAdapter();
		if (toPosition != INVALID_POSITION && toPosition != fromPosition
				&& adapter instanceof OnReorderContentListener) {
			((OnReorderContentListener) adapter).onReorderContent(fromPosition,
					toPosition);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drop((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, dragPaint);
		}
	}

	/**
	 * Told of each drop over another cell, with the adapter positions of the dragged cell and of
	 * the cell it was dropped on.
	 */
	public interface OnReorderContentListener {
		public void onReorderContent(int fromPosition, int toPosition);
	}
}
