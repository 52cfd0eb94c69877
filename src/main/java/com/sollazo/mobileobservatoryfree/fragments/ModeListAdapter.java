/*
 * Builds a fixed list of menu entries, one MenuItemData for each MenuItemType passed to
 * DialogFactory.create, and exposes it through the ImageItemSource count and index lookup. The
 * constructor fills the list right away, so getCount and getItem work as soon as the object
 * exists. getItem returns the MenuItemData entries as ImageItem values, so the order in
 * populateItems decides which entry each index yields.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.draw.DialogFactory;
import com.sollazo.mobileobservatoryfree.draw.MenuItemType;

import java.util.LinkedList;

import kotlin.NotImplementedError;

public final class ModeListAdapter extends ImageItemSource {
	/**
	 * Kept so that populateItems can pass it to DialogFactory.create for each entry.
	 */
	private Context context;
    /**
     * Replaced by a new list on each populateItems call; its size and order define getCount and
     * the indexes getItem accepts.
     */
    private LinkedList<MenuItemData> items;
			
	public ModeListAdapter(final Context context) {
		this.context = context;
		// Must run in the constructor, because getCount and getItem dereference items, which stays
		// null until this call builds it.
		populateItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ImageItem getItem(final int index) {
		// Valid indexes run from 0 to getCount() - 1; with the 34 entries built below, -1 or 34
		// throws, and the message shows the bad value.
		if ((index < 0) || (index >= getCount())) {
			throw new IndexOutOfBoundsException("index = " + index);
		}
		// LinkedList.get walks the nodes from the nearer end, so a lookup takes time in proportion
		// to its distance from that end.
		return items.get(index);
	}

	@Override
	public void setItemState(final int index, final int state) {
		throw new NotImplementedError("An operation is not implemented: not implemented");
	}

	@Override
	public void removeItem(final int index) {
		throw new NotImplementedError("An operation is not implemented: not implemented");
	}

	@Override
	public void moveItem(final int fromIndex, final int toIndex) 
	{
		throw new NotImplementedError("An operation is not implemented: not implemented");
	}
	
	  /**
	   * Public, so a caller can rebuild the list; it then replaces the old list with new
	   * DialogFactory entries rather than appending to it.
	   */
	  public void populateItems()
	  {
	    items = new LinkedList<MenuItemData>();
        {
          // Insertion order is the getItem index: SkyViewPhoto is 0, LiveMode is 1, and Rate,
          // added last, is 33.
          items.add(DialogFactory.create(context, MenuItemType.SkyViewPhoto));
          items.add(DialogFactory.create(context, MenuItemType.LiveMode));
          items.add(DialogFactory.create(context, MenuItemType.PlanispherePhoto));
          items.add(DialogFactory.create(context, MenuItemType.AugmentedSkyView));
          items.add(DialogFactory.create(context, MenuItemType.SolarSystem3DPhoto));
          items.add(DialogFactory.create(context, MenuItemType.SkyViewCardboard));
          items.add(DialogFactory.create(context, MenuItemType.SolarSystem3DCardboard));
          items.add(DialogFactory.create(context, MenuItemType.Events)); 
          items.add(DialogFactory.create(context, MenuItemType.TonightsBest));
          items.add(DialogFactory.create(context, MenuItemType.SolarEclipses));
          items.add(DialogFactory.create(context, MenuItemType.LunarEclipses));
          items.add(DialogFactory.create(context, MenuItemType.ExcitingMoments));
          items.add(DialogFactory.create(context, MenuItemType.SkyViewMoments));
          items.add(DialogFactory.create(context, MenuItemType.Database));
          items.add(DialogFactory.create(context, MenuItemType.FavoriteObjects));
          items.add(DialogFactory.create(context, MenuItemType.PopularObjects));
          items.add(DialogFactory.create(context, MenuItemType.SeenItList));
          items.add(DialogFactory.create(context, MenuItemType.HistoryList));
          items.add(DialogFactory.create(context, MenuItemType.Sun));
          items.add(DialogFactory.create(context,MenuItemType.Moon));
          items.add(DialogFactory.create(context, MenuItemType.JupiterMoons));
          items.add(DialogFactory.create(context, MenuItemType.SaturnMoons));
          items.add(DialogFactory.create(context, MenuItemType.ISS));
          items.add(DialogFactory.create(context, MenuItemType.ApparentDiameters));
          items.add(DialogFactory.create(context, MenuItemType.EarthDayNight));
          items.add(DialogFactory.create(context, MenuItemType.Twilight));
          items.add(DialogFactory.create(context, MenuItemType.Search));
          items.add(DialogFactory.create(context, MenuItemType.Websites));
          items.add(DialogFactory.create(context, MenuItemType.Downloads));
          items.add(DialogFactory.create(context, MenuItemType.Notifications));
          items.add(DialogFactory.create(context, MenuItemType.Preferences));
          items.add(DialogFactory.create(context, MenuItemType.CurrentLocation));          
          items.add(DialogFactory.create(context, MenuItemType.NightMode));          
		  items.add(DialogFactory.create(context, MenuItemType.Rate));
         }
	  }
}
