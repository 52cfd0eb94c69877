package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.draw.DashboardData;
import com.sollazo.mobileobservatoryfree.draw.DashboardItem;
import f.m.b.d_2;

import java.util.LinkedList;

public final class InfoPageAdapter extends SkyItemGroup
{
    private LinkedList<DashboardData> items;

    public InfoPageAdapter(Context context)
    {
        initItems();
    }

    public int getCount()
    {
        LinkedList linkedList = items;
        if (linkedList == null)
            d_2.i("mData");
        return linkedList.size();
    }

    public SkyItemGroup.SkyItemInfo getItemInfo(int index)
    {
        if (index < 0 || index >= getCount()) {
            String s = "index = " + index;
            throw new IndexOutOfBoundsException(s);
        }
        LinkedList linkedList = items;
        if (linkedList == null)
            d_2.i("mData");
        Object object = linkedList.get(index);
        d_2.b(object, "mData[index]");
        return (SkyItemGroup.SkyItemInfo)object;
    }

    public void initItems()
    {
        items = new LinkedList();
        LinkedList linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.GeneralData));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.Planisphere));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.EarthMap));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.JupiterMoons));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.SaturnMoons));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.TwilightTimes));
        linkedList1 = items;
        if (linkedList1 == null)
            d_2.i("mData");
        linkedList1.add(new DashboardData(DashboardItem.SunCurrentActivity));
    }
}
