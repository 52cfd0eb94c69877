/*
 * Builds a MenuItemData from the given application context and parent menu item type in one static
 * call.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.MenuItemData;

public class DialogFactory {
	public static final MenuItemData create(Context applicationContext, MenuItemType parent)
	{
		return new MenuItemData(applicationContext, parent);
	}
}
