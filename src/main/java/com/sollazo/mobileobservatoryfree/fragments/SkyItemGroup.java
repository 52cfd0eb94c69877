/*
 * Abstract indexed set of sky items: getCount gives its size, and getItemInfo returns each
 * position's target dashboard item, resource id, id and string parameters.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import com.sollazo.mobileobservatoryfree.draw.DashboardItem;

import java.util.HashMap;

public abstract class SkyItemGroup {

    public abstract int getCount();

    public abstract SkyItemInfo getItemInfo(int position);


    public static abstract class SkyItemInfo {
        public abstract DashboardItem getTarget();

        public abstract int getResourceId();

        public abstract long getId();

        public abstract HashMap<String, String> getParams();

    }
}
