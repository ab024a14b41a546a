package sg.eldaza.mobile.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker wheel showing three items of its adapter, the middle one being the current
 * item. Dragging turns the wheel one item per item height, and it settles on the item in the
 * middle when released. A disabled wheel is drawn faded and ignores touches.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** How far the wheel is dragged past the current item, in pixels; positive towards later items. */
	private float offset = 0;
	private float lastY;
	/** Item views reused per drawing slot: one above and one below the visible items. */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final Paint linePaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
			requestLayout();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = null;
		}
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is moved to the nearest item.
	 */
	public void setCurrentItem(int index) {
		currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
		offset = 0;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * As tall as three items and as wide as the widest item shown, within the parent's limits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		int itemHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int slot = 0; slot < itemViews.length; slot++) {
			View view = getItemView(slot);
			if (view != null) {
				view.measure(unspecified, unspecified);
				itemWidth = Math.max(itemWidth, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	/**
	 * The view for a drawing slot; slot 1 holds the item above the current one. Null when the
	 * slot falls outside the items.
	 */
	private View getItemView(int slot) {
		int index = currentItem - VISIBLE_ITEMS / 2 - 1 + slot;
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		itemViews[slot] = viewAdapter.getItem(index, itemViews[slot], null);
		// item views live outside any parent: give them the wrap-content size a parent would
		if (itemViews[slot].getLayoutParams() == null) {
			itemViews[slot].setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return itemViews[slot];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		for (int slot = 0; slot < itemViews.length; slot++) {
			View view = getItemView(slot);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, (slot - 1) * itemHeight - offset);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines around the middle item mark the selection.
		canvas.drawLine(0, itemHeight, getWidth(), itemHeight, linePaint);
		canvas.drawLine(0, 2 * itemHeight, getWidth(), 2 * itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a surrounding scroll view from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += lastY - event.getY();
			while (offset > itemHeight / 2 && currentItem < getItemsCount() - 1) {
				currentItem++;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && currentItem > 0) {
				currentItem--;
				offset += itemHeight;
			}
			// At either end the wheel stops half an item past the last one.
			offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
			break;
		default:
			offset = 0;
			break;
		}
		lastY = event.getY();
		invalidate();
		return true;
	}
}
