/*
 * Supplies a fixed list of seven dashboard entries by position, from general data to current solar
 * activity. The constructor fills the list through initItems, getCount reports its size, and
 * getItemInfo returns one entry after a range check. Calling initItems again replaces the list
 * with a fresh one in the same order.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.draw.DashboardData;
import com.sollazo.mobileobservatoryfree.draw.DashboardItem;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedList;

public final class InfoPageAdapter extends SkyItemGroup
{
    /**
     * Entry order is the add order in initItems, so index 0 is GeneralData and index 6 is
     * SunCurrentActivity.
     */
    private LinkedList<DashboardData> items;

    public InfoPageAdapter(Context context)
    {
        initItems();
    }

    public int getCount()
    {
        LinkedList linkedList = items;
        // If the list was never created, this throws Kotlin's UninitializedPropertyAccessException
        // rather than a NullPointerException.
        if (linkedList == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        return linkedList.size();
    }

    public SkyItemGroup.SkyItemInfo getItemInfo(int index)
    {
        // Valid indexes are 0 to getCount() - 1. With seven entries, index 7 throws
        // IndexOutOfBoundsException with the message "index = 7".
        if (index < 0 || index >= getCount()) {
            String s = "index = " + index;
            throw new IndexOutOfBoundsException(s);
        }
        LinkedList linkedList = items;
        if (linkedList == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        // The not-null check throws if the list holds null at this position; otherwise the entry
        // is returned as a SkyItemInfo.
        Object object = linkedList.get(index);
        Intrinsics.checkExpressionValueIsNotNull(object, "mData[index]");
        return (SkyItemGroup.SkyItemInfo)object;
    }

    public void initItems()
    {
        items = new LinkedList();
        LinkedList linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.GeneralData));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.Planisphere));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.EarthMap));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.JupiterMoons));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.SaturnMoons));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.TwilightTimes));
        linkedList1 = items;
        if (linkedList1 == null)
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        linkedList1.add(new DashboardData(DashboardItem.SunCurrentActivity));
    }
}
