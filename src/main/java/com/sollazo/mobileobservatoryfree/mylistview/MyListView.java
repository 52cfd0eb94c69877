/*
 * A compound view that wraps a ListView with a header text, a row of up to eight column header
 * views and a loading overlay, and drives an ObjectListAdapter. setDataAdapter wires the adapter
 * to the current ColumnSet, installs a scroll listener that puts the adapter in simple mode while
 * scrolling fast, and rebuilds the column headers. The long-click, setSortingAsc, clearSort and
 * restoreSort paths update the sort fields, and the first three report the result to the optional
 * sort listener. Once registerPreferences is called, any preference change refreshes the adapter.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.fragments.OnResultListener;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;
import com.sollazo.mobileobservatoryfree.tools.NoOpHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyListView extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final TableColumns headerManager;
	private final List<NiceTextView> columnViews = new ArrayList<>();
	private final List<ColumnSet> columnSets = new ArrayList<>();
	private ObjectListAdapter adapter;
	private SharedPreferences preferences;
	/**
	 * Index into columnSets. setDataAdapter resets it to 0 when it points past the end of the
	 * list.
	 */
	private int columnSetIndex = 0;
	private GestureDetector gestureDetector;
	private OnResultListener sortListener = null;
	private final LinearLayout columnsLayout;
	private final ListView listView;
	private final TextView headerText;
	private boolean headerVisible = false;
	private boolean hideHeaderOnScroll = true;
	private boolean interactive = false;
	private boolean columnsEnabled = true;
	private boolean manualSortEnabled = false;
	/**
	 * Axis of the current sort. 0 means unsorted, and this is the third value passed to the sort
	 * listener.
	 */
	private int sortOrder = 0;
	/**
	 * Name of the sorted ColumnField constant, turned back into a constant by getSortField.
	 */
	private String sortFieldName = null;
	private final LinearLayout loadingLayout;
	/**
	 * Column index last sorted by setSortingAsc. Together with sortState it lets a repeated call
	 * return early.
	 */
	int sortedColumnIndex = -1;
	/**
	 * Set to 1 only by setSortingAsc. The long-click, refreshSort and clearSort paths set it back
	 * to -1.
	 */
	int sortState = -1;

	public MyListView(Context context, AttributeSet attr) {
		super(context, attr);
		Log.d("MyListView", "constructor");
		LayoutInflater.from(context).inflate(R.layout.my_list_view, this);
		this.listView = this.findViewById(R.id.listView);
		this.columnsLayout = this.findViewById(R.id.linearLayoutColumns);
		this.headerText = this.findViewById(R.id.textViewHeader);
		this.loadingLayout = this.findViewById(R.id.linearLayoutLoading);
		this.headerManager = new TableColumns(context);
		if (!columnsEnabled)
			hideColumnViews();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void addColumnSet(ColumnSet set) {
		this.columnSets.add(set);
	}

	public void setRefreshable(boolean refreshable) {
	}

	/**
	 * Appends the header view for this index to columnViews and makes it visible. Callers must
	 * pass indexes in order starting at 0, because get(index) reads the entry just appended. An
	 * index above 7 appends nothing, so the get fails.
	 */
	private void ensureColumnView(int index) {
		switch (index) {
		case 0:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn1));
			break;
		case 1:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn2));
			break;
		case 2:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn3));
			break;
		case 3:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn4));
			break;
		case 4:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn5));
			break;
		case 5:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn6));
			break;
		case 6:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn7));
			break;
		case 7:
			this.columnViews.add((NiceTextView) findViewById(R.id.textViewColumn8));
			break;
		}
		// After showing the view, hideColumnViews hides all eight again when columns are disabled.
		this.columnViews.get(index).setVisibility(VISIBLE);
		hideColumnViews();
	}

	private void hideColumnViews() {
		if (this.columnsEnabled)
			return;
		findViewById(R.id.textViewColumn1).setVisibility(GONE);
		findViewById(R.id.textViewColumn2).setVisibility(GONE);
		findViewById(R.id.textViewColumn3).setVisibility(GONE);
		findViewById(R.id.textViewColumn4).setVisibility(GONE);
		findViewById(R.id.textViewColumn5).setVisibility(GONE);
		findViewById(R.id.textViewColumn6).setVisibility(GONE);
		findViewById(R.id.textViewColumn7).setVisibility(GONE);
		findViewById(R.id.textViewColumn8).setVisibility(GONE);
	}

	/**
	 * Column 0 is always the Name field, followed by each of the adapter's sort modes. For
	 * example, 3 sort modes give columns at indexes 0 to 3.
	 */
	private void setColumnHeaders(ObjectListAdapter adapter) {
		for (int i = 0; i < adapter.getSortModes().size() + 1; i++) {
			final ColumnField descriptor;
			if (i == 0) {
				descriptor = ColumnField.Name;
			} else {
				descriptor = adapter.getSortModes().get(i - 1);
			}
			ensureColumnView(i);
			headerManager.addColumn(descriptor);
			setHeaderRowBackground(this.columnViews.get(i));
			// Only sortable columns get a long-click handler. The others get null, which removes
			// any handler left on the same view by an earlier adapter.
			if (descriptor.isSortable()) {
				final ColumnField captured = descriptor;
				this.columnViews.get(i).setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						onColumnLongClick(captured);
						return true;
					}
				});
			} else {
				this.columnViews.get(i).setOnLongClickListener(null);
			}
		}
		headerManager.updateHeaders(this.columnViews);
	}

	/**
	 * Sets the column row's weight inside this layout to the column set's weight sum.
	 */
	private void setColumnWeights(float columnsWeightSum) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) columnsLayout.getLayoutParams();
		params.weight = columnsWeightSum;
		columnsLayout.setLayoutParams(params);
	}

	private void setHeaderRowBackground(NiceTextView td) {
		td.setBackgroundResource(R.drawable.column_header_off);
	}

	/**
	 * Resets every other column's sort and toggles the clicked one. It then re-sorts through the
	 * adapter, redraws the headers, and records the column's new axis and name for the listener.
	 */
	private void onColumnLongClick(ColumnField column) {
		for (CellRenderer cellRenderer : headerManager.getColumns()) {
			final ColumnField descriptor = (ColumnField) cellRenderer;
			// ColumnField values are enum constants, so identity comparison picks out the clicked
			// column. Their sort state is shared by every list that uses them.
			if (descriptor != column) {
				descriptor.resetSort();
			}
		}
		column.toggleSort();
		adapter.applyListMode(column, true, true);
		headerManager.updateHeaders(this.columnViews);
		sortState = -1;
		// Scans for the first column with an active sort axis; the result is not used
		Iterator<CellRenderer> iterator = headerManager.getColumns().iterator();
		while (iterator.hasNext() && ((ColumnField) iterator.next()).getSortAxis() == 0) {
		}
		// The axis is recorded even when the toggle brought it back to 0. In that case
		// sortFieldName still holds the column name, but the listener receives false.
		sortOrder = column.getSortAxis();
		sortFieldName = column.name();
		final boolean sorted = sortOrder != 0;
		if (sortListener != null)
			sortListener.onResult(sorted, sortFieldName, sortOrder);
	}

	/**
	 * Reports the stored sort to the listener without changing the columns. With manual sort
	 * enabled, it first calls the adapter's isCompleteReportShown.
	 */
	private void refreshSort() {
		if (manualSortEnabled) {
			if (adapter != null)
				adapter.isCompleteReportShown();
		} else {
			// Scans for the first column with an active sort axis; the result is not used
			Iterator<CellRenderer> iterator = headerManager.getColumns().iterator();
			while (iterator.hasNext() && ((ColumnField) iterator.next()).getSortAxis() == 0) {
			}
		}
		final boolean sorted = sortOrder != 0;
		sortState = -1;

		if (sortListener != null)
			sortListener.onResult(sorted, sortFieldName, sortOrder);
	}

	public ObjectListAdapter getAdapter() {
		return adapter;
	}

	public List<ColumnSet> getColumnSets() {
		return columnSets;
	}

	public ColumnSet getCurrentColumnSet() {
		return this.columnSets.get(this.columnSetIndex);
	}

	public ListView getListView() {
		return this.listView;
	}

	/**
	 * A null name, or one that matches no constant, gives ColumnField.Default.
	 */
	public ColumnField getSortField() {
		try {
			if (sortFieldName != null)
				return ColumnField.valueOf(sortFieldName);
			else
				return ColumnField.Default;
		} catch (IllegalArgumentException e) {
			return ColumnField.Default;
		}
	}

	/**
	 * Does nothing until an adapter is set. Otherwise it resets every column, has the adapter show
	 * its complete report with the given refresh flag, and reports an unsorted state to the
	 * listener.
	 */
	public void clearSort(boolean refresh, boolean suppressEvents) {
		if (adapter == null)
			return;
		for (CellRenderer cellRenderer : headerManager.getColumns())
			((ColumnField) cellRenderer).resetSort();
		adapter.showCompleteReport(refresh);
		headerManager.updateHeaders(this.columnViews);
		sortState = -1;

		sortOrder = 0;
		sortFieldName = null;
		if (sortListener != null)
			sortListener.onResult(false, null, 0);
	}

	public void unregisterPreferences() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		// The sort state lives on enum constants shared across lists, so it is reset here when
		// this view stops listening.
		for (CellRenderer cellRenderer : headerManager.getColumns())
			((ColumnField) cellRenderer).resetSort();
	}

	public void registerPreferences() {
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * At least one ColumnSet must have been added first; otherwise columnSets.get(0) throws. The
	 * old header views are hidden and dropped before headerManager and the columns are rebuilt.
	 */
	public void setDataAdapter(ObjectListAdapter adapter, boolean refresh) {
		for (NiceTextView column : columnViews) {
			column.setVisibility(GONE);
		}
		columnViews.clear();
		headerManager.clear();
		this.adapter = adapter;
		// An out-of-range index falls back to set 0. For example, index 3 with two sets gives set
		// 0.
		if (this.columnSetIndex > this.columnSets.size() - 1)
			this.columnSetIndex = 0;
		adapter.setRowLayout(this.columnSets.get(this.columnSetIndex));
		adapter.setListView(this.listView);
		adapter.setLoadingView(this);
		// Passes the stored sort, or Default, so the adapter starts in the last chosen mode.
		adapter.setPendingMode(getSortField());
		interactive = false;
		adapter.setForceImages(false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastFirstVisibleItem = 0;
			private double scrollSpeed = 0;
			private long lastTime = 0;

			// Idle turns simple mode off and redraws all rows. A fling turns it on, and touch
			// scrolling turns it off.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					adapter.setSimpleMode(false);
					adapter.notifyDataSetChanged();
				} else if (scrollState == SCROLL_STATE_FLING)
					adapter.setSimpleMode(true);
				else {
					adapter.setSimpleMode(false);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				if (MyListView.this.headerVisible) {
					if (MyListView.this.hideHeaderOnScroll) {
						// Hides the header once the first visible row is past index 2. Only
						// setHeader makes it visible again.
						if (firstVisibleItem > 2) {
							MyListView.this.headerText.setVisibility(View.GONE);
							findViewById(R.id.cardViewHeader).setVisibility(View.GONE);
						}
					}
				}
				if (lastFirstVisibleItem != firstVisibleItem) {
					long timeNow = System.currentTimeMillis();
					// The speed is rows per second, based on the time since the previous change of
					// first row. A 40 ms gap gives 1/40*1000 = 25, which is above 20, so simple
					// mode turns on. A 100 ms gap gives 10, so it turns off. On the first change
					// lastTime is 0, so the speed is close to 0.
					scrollSpeed = 1 / ((double) (timeNow - lastTime)) * 1000;
					lastFirstVisibleItem = firstVisibleItem;
					lastTime = timeNow;
					if (scrollSpeed > 20) {
						adapter.setSimpleMode(true);
					} else {
						adapter.setSimpleMode(false);
					}
				}
			}
		});
		setColumnHeaders(adapter);
		setColumnWeights(this.columnSets.get(this.columnSetIndex).getWeightSum());
		if (refresh)
			adapter.refresh();
	}

	/**
	 * The index is always stored. The adapter is rebuilt only when the index changed, an adapter
	 * is set and refresh is true; otherwise the new index takes effect on the next setDataAdapter.
	 */
	public MyListView setColumnSetIndex(int columnSetIndex, boolean refresh) {
		final boolean changed = this.columnSetIndex != columnSetIndex;
		this.columnSetIndex = columnSetIndex;
		if (adapter != null && changed && refresh) {
			setDataAdapter(adapter, true);
			adapter.notifyDataSetChanged();
		}
		return this;
	}

	public MyListView setInteractive(boolean interactive) {
		this.interactive = interactive;
		return this;
	}

	public MyListView setHideHeaderOnScroll(boolean hide) {
		this.hideHeaderOnScroll = hide;
		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the gesture detector reports the event as consumed, this view intercepts the touch
		// instead of passing it to its children.
		return ((this.gestureDetector != null) ? this.gestureDetector.onTouchEvent(event) : false)
				|| super.onInterceptTouchEvent(event);
	}

	/**
	 * Any non-null key refreshes the whole adapter. Nothing happens before an adapter is set.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ((this.adapter != null) && (key != null))
			this.adapter.refresh();
	}

	public MyListView setSortListener(OnResultListener sortListener) {
		this.sortListener = sortListener;
		// Reports the current sort to the new listener straight away.
		refreshSort();
		return this;
	}

	public MyListView setSort200(DatePositionModel controller, boolean enabled) {
		// Only stores the flag that refreshSort checks.
		manualSortEnabled = enabled;
		return this;
	}

	public MyListView setSortFieldName(String sortFieldName) {
		return this;
	}

	public MyListView setColumnsEnabled(boolean columnsEnabled) {
		this.columnsEnabled = columnsEnabled;
		hideColumnViews();
		return this;
	}

	public void setGestureScanner(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
		// List touches go to the same detector first, and the list handles them itself when the
		// detector does not consume them.
		this.listView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				return ((gestureDetector != null) ? gestureDetector.onTouchEvent(event) : false) || view.onTouchEvent(event);
			}
		});
	}

	public void setHeader(int stringId) {
		// An id of zero or less leaves the header unchanged.
		if (stringId > 0) {
			this.headerText.setVisibility(View.VISIBLE);
			findViewById(R.id.cardViewHeader).setVisibility(View.VISIBLE);
			this.headerText.setText(stringId);
			headerVisible = true;
		}
	}

	public void setHeader(SpannableString s) {
		if (s != null) {
			this.headerText.setVisibility(View.VISIBLE);
			findViewById(R.id.cardViewHeader).setVisibility(View.VISIBLE);
			this.headerText.setText(s);
			headerVisible = true;
		}
	}

	public void setHeader(String string) {
		if (string != null) {
			this.headerText.setVisibility(View.VISIBLE);
			findViewById(R.id.cardViewHeader).setVisibility(View.VISIBLE);
			this.headerText.setText(string);
			headerVisible = true;
		}
	}

	public synchronized void setLoading(boolean isLoading) {
		NoOpHelper.logMessage(Boolean.toString(isLoading));

		if (isLoading)
			this.loadingLayout.setVisibility(View.VISIBLE);
		else
			this.loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Sorts ascending by the column at this index, and returns early when that column is already
	 * ascending from the previous call. The listener receives axis 1.
	 */
	public void setSortingAsc(int columnIndex) {
		if ((sortState == 1) && (sortedColumnIndex == columnIndex))
			return;
		for (CellRenderer cellRenderer : headerManager.getColumns()) {
			final ColumnField headerCellDescriptor = (ColumnField) cellRenderer;
			// Identity comparison against the target constant, so every other column is reset.
			if (headerCellDescriptor != headerManager.getColumns().get(columnIndex)) {
				headerCellDescriptor.resetSort();
			}
		}
		((ColumnField) headerManager.getColumns().get(columnIndex)).setSortAscending();
		adapter.applyListMode((ColumnField) headerManager.getColumns().get(columnIndex), true, true);
		headerManager.updateHeaders(this.columnViews);
		sortedColumnIndex = columnIndex;
		sortState = 1;
		sortOrder = 1;
		sortFieldName = ((ColumnField) headerManager.getColumns().get(columnIndex)).name();
		if (sortListener != null)
			sortListener.onResult(true, sortFieldName, sortOrder);
	}

	/**
	 * Sets the named constant's axis without re-sorting through the adapter. A null or unknown
	 * name clears the sort instead. Before an adapter is set, that clearing only resets the fields
	 * assigned here.
	 */
	public void restoreSort(String fieldName, int axis) {
		try {
			sortFieldName = fieldName;
			sortOrder = axis;
			if (fieldName != null) {
				ColumnField descriptor = ColumnField.valueOf(fieldName);
				descriptor.setSortAxis(axis);
			} else {
				sortOrder = 0;
				clearSort(false, false);
			}
		} catch (IllegalArgumentException e) {
			sortOrder = 0;
			sortFieldName = null;
			clearSort(false, false);
		}
	}

	// Shows the column set of this index (the column-set dialog's choice).
	public MyListView applyColumnsSet(int columnSetIndex, boolean refresh) {
		return setColumnSetIndex(columnSetIndex, refresh);
	}

	public MyListView setManualSort(DatePositionModel controller, boolean enabled) {
		// Same as setSort200: only the flag is stored.
		return setSort200(controller, enabled);
	}
}
