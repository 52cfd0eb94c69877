/*
 * Shows a menu for a tapped location titled with its name and carries out the chosen action.
 * create stores the location and an isWidget flag in the arguments and sets the listener on the
 * instance. onCreateDialog picks the item array from the flag. Its click handler maps three
 * positions to actions: store the location in the Saved table and tell the listener, pass the
 * location to the listener, or save it as a new menu item through DataBaseMenuItemsHelper. The
 * save and select actions depend on the listener; adding a menu item works without it.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import kotlin.jvm.internal.Intrinsics;
import android.widget.Toast;

import java.util.HashMap;

public final class GeoLocationClickDialog extends ObservatoryFragment {
	/**
	 * Fixed item positions: 0 saves, 1 selects and 2 adds a menu item; a tap at any other position
	 * does nothing besides closing the dialog.
	 */
	private final int selectIndex = 1;
	private final int addIndex = 2;
	private int saveIndex = 0;

	private HashMap _$_findViewCache;
	/**
	 * May be null at click time; each callback is skipped in that case, but the save action still
	 * writes to the database.
	 */
	private OnLocationActionListener listener;

	//constructor
	public GeoLocationClickDialog() {
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// Clearing the dismiss message on a retained instance keeps the dialog from being
		// dismissed when its view is recreated.
		if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
		super.onDestroyView();
		clearCache();
	}

	@Override
	public Dialog onCreateDialog(final Bundle saveInstanceState) {
		// The location and isWidget flag come from the arguments written by create; a missing
		// bundle or a null location raises NullPointerException.
		Bundle it = getArguments();
		if (it == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		final GeoLocation geoLocation = it.getParcelable("geoLocation");
		Bundle it1 = getArguments();
		if (it1 == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		// The same three index constants apply to whichever array is chosen here.
		int itemsRes = it1.getBoolean("isWidget") ? R.array.WidgetCurrentLocationClickDialog : R.array.CurrentLocationClickDialog;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (geoLocation == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		builder.setTitle(geoLocation.getName());
		builder.setItems(itemsRes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The location is written to the Saved table first, so the onLocationSaved
                // callback runs only after the insert call returns.
                if (which == saveIndex) {
                    LocationDatabase.getInstance(getContext()).addLocation(geoLocation, LocationDatabase.LocationTable.Saved);
                    if (listener != null) {
                        OnLocationActionListener locationActionListener = GeoLocationClickDialog.this.listener;
                        if (locationActionListener == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        locationActionListener.onLocationSaved(geoLocation);
                    }
                } else if (which == selectIndex) {
                    if (listener != null) {
                        OnLocationActionListener locationActionListener = GeoLocationClickDialog.this.listener;
                        if (locationActionListener == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        locationActionListener.onLocationSelected(geoLocation);
                    }
                } else if (which == addIndex) {
                    // The new menu item carries the whole location as a JSON string, placed after
                    // the "Location" tag in its string array.
                    Gson jsonConverter = new Gson();
                    String json = jsonConverter.toJson(geoLocation);

                    String name = geoLocation.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "geoLocation.name");
                    // The location name fills both the name and the description of the menu item.
                    String description = geoLocation.getName();
                    Intrinsics.checkNotNullExpressionValue(description, "geoLocation.name");
                    CelestialObjectInfoView itemState = CelestialObjectInfoView.CurrentLocation;

                    FragmentKind fragmentKind = FragmentKind.ChangeLocation;
                    ActionType actionType = ActionType.ChangeLocation;
                    MenuAction menuAction = MenuAction.Other;

                    Intrinsics.checkNotNullExpressionValue(json, "json");
                    // Id 0L is passed for the new item; fragment and action kinds are both
                    // ChangeLocation, the menu action is Other, and the two remaining slots are
                    // null.
                    MenuItemData menuItem = new MenuItemData(0L, name, description, itemState, null, fragmentKind, actionType, menuAction, new String[]{"Location", json}, null);

                    DataBaseMenuItemsHelper.Companion companion = DataBaseMenuItemsHelper.Companion;
                    Context context = getContext();
                    // A fragment without a context cannot reach the helper; the add step then
                    // fails with NullPointerException before anything is stored.
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkNotNullExpressionValue(context, "context!!");
                    companion.getOrCreate(context).addMenuItem(menuItem);
                    // The toast confirms the addition and is shown only after addMenuItem has
                    // returned.
                    Toast.makeText(getContext(), R.string.MenuItemAdded, Toast.LENGTH_LONG).show();
                }
            }
        });
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
		return dialog;
	}

	public void clearCache() {
		if (_$_findViewCache != null) _$_findViewCache.clear();
	}

	/**
	 * Rejects a null listener and returns this for chaining.
	 */
	public final GeoLocationClickDialog setListener(OnLocationActionListener onSelectionListener) {
		Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
		this.listener = onSelectionListener;
		return this;
	}

		/**
		 * Requires non-null listener and location; the listener goes on the instance and the other
		 * two values into the arguments.
		 */
		public static GeoLocationClickDialog create(OnLocationActionListener onSelectionListener, GeoLocation geoLocation, boolean isWidget) {
			Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
			Intrinsics.checkNotNullParameter(geoLocation, "geoLocation");
			GeoLocationClickDialog dialog = new GeoLocationClickDialog();
			dialog.setListener(onSelectionListener);
			Bundle bundle = new Bundle();
			bundle.putParcelable("geoLocation", geoLocation);
			bundle.putBoolean("isWidget", isWidget);
			dialog.setArguments(bundle);
			return dialog;
		}

	public interface OnLocationActionListener {
		void onLocationSaved(GeoLocation geoLocation);

		void onLocationSelected(GeoLocation geoLocation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the listener field across activity recreation, since it is not saved in
        // the arguments.
        setRetainInstance(true);
    }

}
