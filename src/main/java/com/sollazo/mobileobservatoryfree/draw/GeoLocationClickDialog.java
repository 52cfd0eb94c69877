package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import c.b.d.f_2;
import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import f.m.b.b_2;
import f.m.b.d_2;
import g.a.a.a.c_2;

import java.util.HashMap;

public final class GeoLocationClickDialog extends ObservatoryFragment {
	private final int selectIndex = 1;
	private final int addIndex = 2;
	private int saveIndex = 0;

	private HashMap _$_findViewCache;
	private OnLocationActionListener listener;

	//constructor
	public GeoLocationClickDialog() {
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = X1();
		if (dialog != null && V()) dialog.setDismissMessage(null);
		super.onDestroyView();
		clearCache();
	}

	@Override
	public Dialog onCreateDialog(final Bundle saveInstanceState) {
		Bundle it = D();
		if (it == null) {
			d_2.f();
			throw null;
		}
		final GeoLocation geoLocation = it.getParcelable("geoLocation");
		Bundle it1 = D();
		if (it1 == null) {
			d_2.f();
			throw null;
		}
		int itemsRes = it1.getBoolean("isWidget") ? R.array.WidgetCurrentLocationClickDialog : R.array.CurrentLocationClickDialog;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (geoLocation == null) {
			d_2.f();
			throw null;
		}
		builder.setTitle(geoLocation.getName());
		builder.setItems(itemsRes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (which == saveIndex) {
                    LocationDatabase.getInstance(getContext()).addLocation(geoLocation, LocationDatabase.LocationTable.Saved);
                    if (listener != null) {
                        OnLocationActionListener locationActionListener = GeoLocationClickDialog.this.listener;
                        if (locationActionListener == null) {
                            d_2.f();
                            throw null;
                        }
                        locationActionListener.onLocationSaved(geoLocation);
                    }
                } else if (which == selectIndex) {
                    if (listener != null) {
                        OnLocationActionListener locationActionListener = GeoLocationClickDialog.this.listener;
                        if (locationActionListener == null) {
                            d_2.f();
                            throw null;
                        }
                        locationActionListener.onLocationSelected(geoLocation);
                    }
                } else if (which == addIndex) {
                    f_2 jsonConverter = new f_2();
                    String json = jsonConverter.r(geoLocation);

                    String name = geoLocation.getName();
                    d_2.b(name, "geoLocation.name");
                    String description = geoLocation.getName();
                    d_2.b(description, "geoLocation.name");
                    MenuItemKind itemState = MenuItemKind.CurrentLocation;

                    FragmentKind fragmentKind = FragmentKind.ChangeLocation;
                    ActionType actionType = ActionType.ChangeLocation;
                    MenuAction menuAction = MenuAction.Other;

                    d_2.b(json, "json");
                    MenuItemData menuItem = new MenuItemData(0L, name, description, itemState, null, fragmentKind, actionType, menuAction, new String[]{"Location", json}, null, 512, null);

                    DataBaseMenuItemsHelper.Companion companion = DataBaseMenuItemsHelper.companion;
                    Context context = getContext();
                    if (context == null) {
                        d_2.f();
                        throw null;
                    }
                    d_2.b(context, "context!!");
                    companion.getOrCreate(context).addMenuItem(menuItem);
                    c_2.makeText(getContext(), R.string.MenuItemAdded, 1).show();
                }
            }
        });
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		d_2.b(dialog, "dialog");
		return dialog;
	}

	public void clearCache() {
		if (_$_findViewCache != null) _$_findViewCache.clear();
	}

	public final GeoLocationClickDialog setListener(OnLocationActionListener onSelectionListener) {
		d_2.c(onSelectionListener, "onSelectionListener");
		this.listener = onSelectionListener;
		return this;
	}

	public static final class Factory {
		private Factory() {
		}

		public /* synthetic */ Factory(b_2 $constructor_marker) {
			this();
		}

		public final GeoLocationClickDialog create(OnLocationActionListener onSelectionListener, GeoLocation geoLocation, boolean isWidget) {
			d_2.c(onSelectionListener, "onSelectionListener");
			d_2.c(geoLocation, "geoLocation");
			GeoLocationClickDialog dialog = new GeoLocationClickDialog();
			dialog.setListener(onSelectionListener);
			Bundle bundle = new Bundle();
			bundle.putParcelable("geoLocation", geoLocation);
			bundle.putBoolean("isWidget", isWidget);
			dialog.E1(bundle);
			return dialog;
		}
	}

	public interface OnLocationActionListener {
		void onLocationSaved(GeoLocation geoLocation);

		void onLocationSelected(GeoLocation geoLocation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L1(true);
    }

	//constants
	public static final Factory Factory = new Factory(null);
}
