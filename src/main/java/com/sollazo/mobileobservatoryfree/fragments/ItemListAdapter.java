package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper;
import com.sollazo.mobileobservatoryfree.draw.DashboardData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cards of the dashboard, in their order, as DashboardDatabaseHelper keeps them: the dashboard's
 * adapter reads them, and moving, swapping or removing a card is written back at once.
 */
public class ItemListAdapter extends SkyItemGroup {
	private final Context context;
	private final List<DashboardData> items = new ArrayList<>();

	public ItemListAdapter(Context context) {
		// The application context is kept, so the list holds no activity.
		this.context = context.getApplicationContext();
		loadItems();
	}

	/** Reads the cards from the database again. */
	public void loadItems() {
		items.clear();
		items.addAll(DashboardDatabaseHelper.Companion.getInstance(context).getAllItems());
	}

	/**
	 * Reads the cards again when the database holds others than the list; returns whether the list was
	 * already up to date.
	 */
	public boolean refreshItems() {
		List<DashboardData> stored = new ArrayList<>(DashboardDatabaseHelper.Companion.getInstance(context).getAllItems());
		// DashboardData.equals decides; the lists are equal only with the same cards in the same
		// order.
		if (stored.equals(items)) {
			return true;
		}
		items.clear();
		items.addAll(stored);
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SkyItemInfo getItemInfo(int position) {
		return items.get(position);
	}

	public DashboardData getItem(int position) {
		return items.get(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		// The same position writes nothing to the database.
		if (fromPosition == toPosition) {
			return;
		}
		// toPosition counts after the removal: moving 0 to 2 in [A, B, C] gives [B, C, A].
		DashboardData item = items.remove(fromPosition);
		items.add(toPosition, item);
		save();
	}

	public void swapItems(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}
		Collections.swap(items, fromPosition, toPosition);
		save();
	}

	public void removeItem(int position) {
		// A bad position throws before anything is written.
		items.remove(position);
		save();
	}

	private void save() {
		// Every change rewrites the whole list in the database, in its current order.
		DashboardDatabaseHelper.Companion.getInstance(context).replaceAllItems(this);
	}
}
