/*
 * Shows a list dialog for one menu entry, with a custom title built from its MenuItemData: an
 * icon, the name and, when it differs, the description. Fragments are made through FACTORY.create,
 * which puts the item id and the parcelable data into the arguments and the selection listener
 * into a field. onCreate retains the instance so the listener survives configuration changes. When
 * the tapped list position matches the itemId field, the listener receives the item id from the
 * arguments. onDestroyView also clears the cache.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Objects;

public final class MenuItemDialogFragment extends ObservatoryFragment {
    /**
     * The Factory constructor is private, so this is the only Factory instance.
     */
    public static final Factory FACTORY = new Factory();

    private OnSelectionListener listener;
    // index of the menu entry that forwards the selection to the listener
    private int itemId;
    private IntBuffer pixelBuffer;
    private Bitmap bitmap;

    private HashMap cache;

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        // The cache is cleared after the view is destroyed; clearCache tolerates a null cache.
        clearCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args;
        args = getArguments();
        final int menuItemId = args.getInt("itemId");
        args = getArguments();
        MenuItemData menuItemData = args.getParcelable("menuItemData");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.title_view, null);
        CelestialObject celestialObject;
        // A missing CelestialObjectId key, or any exception while creating the object, leaves
        // celestialObject null, and the icon is then drawn without it.
        try {
            if (menuItemData.getMetadata().containsKey("CelestialObjectId"))
                celestialObject = CelestialObjectFactory.create(getContext(), menuItemData.getMetadata().get("CelestialObjectId"), this.settings.getDatePosition());
            else
                celestialObject = null;
        } catch (Exception ignored) {
            celestialObject = null;
        }
        ((ImageView) titleView.findViewById(R.id.imageView)).setImageDrawable(menuItemData.getSourceType().createDrawable(getContext(), celestialObject, this.settings.getDatePosition(), bitmap, pixelBuffer));
        ((TextView) titleView.findViewById(R.id.textViewTitle)).setText(menuItemData.getName());

        // Objects.equals treats two nulls as equal, so the subtitle is hidden when name and
        // description match or are both null.
        if (!Objects.equals(menuItemData.getName(), menuItemData.getDescription())) {
            ((TextView) titleView.findViewById(R.id.textViewSubTitle)).setVisibility(View.VISIBLE);
            ((TextView) titleView.findViewById(R.id.textViewSubTitle)).setText(menuItemData.getDescription());
        } else {
            ((TextView) titleView.findViewById(R.id.textViewSubTitle)).setVisibility(View.GONE);
        }
        builder.setCustomTitle(titleView);

        //add the menu entries
        builder.setItems(R.array.MenuItemClickDialog, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int item) {
                // The tapped position is compared with the itemId field, while the value handed to
                // the listener is menuItemId from the arguments.
                if ((item == itemId) && (listener != null)) {
                    listener.onItemSelected(menuItemId);
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    public void clearCache() {
        if (cache != null) cache.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public final MenuItemDialogFragment setOnSelectionListener(OnSelectionListener onSelectionListener) {
        listener = onSelectionListener;
        return this;
    }

    public interface OnSelectionListener {
        void onItemSelected(int index);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The listener goes into a field, while itemId and menuItemData go into the arguments that
         * onCreateDialog reads.
         */
        public final MenuItemDialogFragment create(
                MenuItemDialogFragment.OnSelectionListener onSelectionListener,
                MenuItemData menuItemData,
                int itemId
        ) {
            MenuItemDialogFragment fragment = new MenuItemDialogFragment();
            fragment.setOnSelectionListener(onSelectionListener);

            Bundle args = new Bundle();

            args.putInt("itemId", itemId);
            args.putParcelable("menuItemData", menuItemData);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
