/*
 * Draws the adapter's items in a column, with the current item centred between two gray lines and
 * the others faded by their distance. Finger moves go to scrollBy, which adds to scrollOffset and
 * moves currentItem for each whole item height passed, clamped to the ends, notifying listeners
 * through changeCurrentItem. On release, a fast move starts a Scroller fling and a slow one starts
 * snapToItem. computeScroll then feeds the Scroller's position changes into scrollBy and snaps
 * when the fling ends. An animated setCurrentItem drives the same Scroller.
 */
package com.sollazo.numberwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A number wheel: a column of items (from its adapter) turned by dragging or flinging up and down; the
 * item in the middle is the current one. Listeners hear each change of the current item.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	/**
	 * Its text size also sets the item height (1.8 times the text size), so measuring, drawing and
	 * scrolling all depend on it.
	 */
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	/** How far (in pixels) the wheel is turned away from the current item. */
	private float scrollOffset;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	/**
	 * Scroller positions start at 0 for each scroll, so this is reset to 0 whenever one starts,
	 * and computeScroll turns each new position into a pixel delta.
	 */
	private int lastScrollerY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.viewAdapter = adapter;
		// A shorter adapter clamps the current item without notifying listeners. For example, item
		// 10 with a new 5-item adapter becomes 4, and an empty adapter gives 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Turns the wheel to an item; animated, it turns there smoothly. */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (animated && index != currentItem && getItemHeight() > 0) {
			scroller.forceFinished(true);
			lastScrollerY = 0;
			// The distance is in pixels. With an item height of 72 px, going from item 2 at offset
			// 10 to item 5 scrolls 3*72-10 = 206 px, and scrollBy changes the item each time a
			// whole item is passed.
			scroller.startScroll(0, 0, 0, Math.round((index - currentItem) * getItemHeight() - scrollOffset), 400);
			invalidate();
			return;
		}
		// The jump drops any partial turn; listeners hear it only if the index actually differs.
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addChangeListener(WheelChangeListener listener) {
		addChangingListener(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy, so a listener may remove itself during its callback.
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getItemHeight() {
		return textPaint.getTextSize() * 1.8f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width of "0000" is used when there is no adapter or its template text is null.
		float textWidth = textPaint.measureText("0000");
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			CharSequence template = viewAdapter.getItemText(viewAdapter.getTemplateIndex());
			if (template != null) {
				textWidth = textPaint.measureText(template.toString());
			}
		}
		int width = resolveSize(Math.round(textWidth + textPaint.getTextSize() * 1.5f) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize(Math.round(getItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// One extra item is drawn on each side so that rows sliding in during a scroll appear.
		// With 5 visible items, half is 3 and up to 7 rows are drawn.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// ascent is negative, so this offset puts the text's vertical middle on y.
		float baseline = -(metrics.ascent + metrics.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			// The distance is normalised to the drawn span. With half 3 and no scroll, the row at
			// i=3 gives 3/3.5, about 0.857, so the alpha is 255*0.143, about 36, which is raised
			// to the floor of 40.
			float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
			textPaint.setAlpha(Math.max(40, Math.round(255 * (1f - distance))));
			canvas.drawText(text.toString(), centerX, y + baseline, textPaint);
		}
		// The paint is shared across rows, so its alpha is restored before the lines are drawn.
		textPaint.setAlpha(255);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	/** Turns the wheel by some pixels; whole items passed make the next items current. */
	private void scrollBy(float dy) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		scrollOffset += dy;
		// The cast truncates toward zero, so the item changes only after a whole item height in
		// either direction. For example, offset 150 with a height of 72 gives 2 steps and leaves
		// an offset of 6; at an end, only the steps actually taken are subtracted.
		int steps = (int) (scrollOffset / itemHeight);
		if (steps != 0) {
			int target = Math.max(0, Math.min(count - 1, currentItem + steps));
			scrollOffset -= (target - currentItem) * itemHeight;
			changeCurrentItem(target);
		}
		// no turning past the first or the last item
		if ((currentItem == 0 && scrollOffset < 0) || (currentItem == count - 1 && scrollOffset > 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			// Obtained lazily for each gesture and recycled on up or cancel.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				if (getParent() != null) {
					// Keeps scrolling parents from taking the vertical drag away from the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up gives a positive dy, which turns toward later items.
				scrollBy(lastTouchY - event.getY());
				lastTouchY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				lastScrollerY = 0;
				// Measured in pixels per second (computeCurrentVelocity(1000)). The sign is
				// inverted so an upward fling moves to later items, and the wide bounds leave the
				// clamping at the ends to scrollBy.
				if (Math.abs(velocity) > 200) {
					scroller.fling(0, 0, 0, Math.round(-velocity), 0, 0, -100000, 100000);
				} else {
					snapToItem();
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** Turns the rest of the way to the nearest item. */
	private void snapToItem() {
		float itemHeight = getItemHeight();
		int remaining = Math.round(scrollOffset);
		// More than half an item away, the target becomes the neighbouring item. With a height of
		// 72 and offset 50, remaining is -22, so the wheel scrolls 22 more px into the next item;
		// with offset 20, it scrolls back 20 px.
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			remaining = Math.round(scrollOffset - Math.signum(scrollOffset) * itemHeight);
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, -remaining, 200);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				// A fling rarely ends on an item boundary, so a leftover offset above 0.5 px
				// starts a snap; a smaller one is simply zeroed.
				if (Math.abs(scrollOffset) > 0.5f) {
					snapToItem();
				} else {
					scrollOffset = 0;
				}
			}
			invalidate();
		}
	}
}
