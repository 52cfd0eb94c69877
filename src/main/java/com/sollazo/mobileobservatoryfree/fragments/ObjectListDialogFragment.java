/*
 * Shows a full-width, bottom-anchored dialog of setting views built from PreferenceItem objects,
 * with no dimming and touches outside passed to the windows behind. Callers configure it through
 * chained setters that write into the arguments Bundle. Each item is stored as a class name plus a
 * serialized value, and loadItem rebuilds them in onCreateDialog and again in onResume. With a
 * list of items, each one's view is shown; otherwise only the current item's view is shown. The
 * same choice decides which items onResume refreshes and which onDestroyView unregisters from
 * default shared preferences.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.skyview.ImageSelectorSetting;
import com.sollazo.skyview.ObjectPathOption;
import com.sollazo.skyview.PreferenceItem;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;
import com.sollazo.skyview.SettingsGroup;

import java.io.Serializable;
import java.util.Objects;

public class ObjectListDialogFragment extends ObservatoryFragment {

    /**
     * A null items array means single-item mode, where only currentItem's view is shown; both
     * fields are filled in onCreateDialog and read again in onDestroyView.
     */
    PreferenceItem[] items;
    PreferenceItem currentItem;

    // Restores an item stored by setItems from its class name and serialized value.
    private PreferenceItem loadItem(Bundle data, String classTag, String itemTag) {
        // A class name matching none of the five branches, or a missing one, returns null.
        PreferenceItem item = null;
        String itemType = data.getString(classTag);

        if (Objects.equals(SettingKey.class.getName(), itemType)) {
            item = ((SettingKey) data.getSerializable(itemTag));
        } else if (Objects.equals(ObjectPathOption.class.getName(), itemType)) {
            item = ((ObjectPathOption) data.getSerializable(itemTag));
        } else if (Objects.equals(SettingsGroup.class.getName(), itemType)) {
            item = ((SettingsGroup) data.getSerializable(itemTag));
        } else if (Objects.equals(ImageSelectorSetting.class.getName(), itemType)) {
            item = ((ImageSelectorSetting) data.getSerializable(itemTag));
        } else if (Objects.equals(PreferenceSlider.class.getName(), itemType)) {
            item = ((PreferenceSlider) data.getSerializable(itemTag));
        }
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, 0);

        // Keeps the instance across configuration changes; onDestroyView clears the dismiss
        // message to match.
        setRetainInstance(true);
    }

    /**
     * The empty bundle gives the chained setters an arguments object to add to.
     */
    public static ObjectListDialogFragment newInstance(Context context) {
        Bundle b = new Bundle();

        ObjectListDialogFragment dialogFragment = new ObjectListDialogFragment();
        dialogFragment.withContext(context);
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    /**
     * Writes the current item under ClassName/currentItem, each list item under class<n>/item<n>,
     * and their count under NumItems. For example, two items give class0, item0, class1, item1 and
     * NumItems 2. Every item must be Serializable or the cast throws. A null or empty array stores
     * 0, which selects single-item mode.
     */
    public ObjectListDialogFragment setItems(PreferenceItem currentItem, PreferenceItem...items) {
        Bundle b = getArguments();
        if (b == null)
            b = new Bundle();

        b.putString("ClassName", currentItem.getClass().getName());
        b.putSerializable("currentItem", (Serializable) currentItem);
        int num = 0;
        if (items != null) {
            b.putInt("NumItems", items.length);
            for (PreferenceItem item : items) {
                b.putString("class" + num, item.getClass().getName());
                b.putSerializable("item" + num, (Serializable) item);
                num++;
            }
        } else {
            b.putInt("NumItems", 0);
        }

        // setArguments throws once the fragment's state is saved, so these setters must run before
        // that.
        setArguments(b);

        return this;
    }

    public ObjectListDialogFragment setDatePosition(DatePosition datePosition) {
        Bundle b = getArguments();
        if (b == null)
            b = new Bundle();

        // Read back in onCreateDialog; if this is never called, the item views get a null
        // DatePosition.
        b.putParcelable("datePosition", datePosition);

        setArguments(b);

        return this;
    }

    @Override
    public ObservatoryFragment withSettings(DatePositionModel settings) {
        // withSettings, setListener and setModelController all end in the inherited settings field
        // that createView receives.
        setListener(settings);
        return this;
    }

    public ObjectListDialogFragment setListener(DatePositionModel listener) {
        settings = listener;
        return this;
    }

    // the sky map's menu calls these under its own names
    public ObjectListDialogFragment setModelController(DatePositionModel listener) {
        return setListener(listener);
    }

    public ObjectListDialogFragment setSettings(DatePosition datePosition) {
        return setDatePosition(datePosition);
    }

    public ObjectListDialogFragment setPreferences(PreferenceItem currentItem, PreferenceItem... items) {
        return setItems(currentItem, items);
    }

    @Override
    public void onDestroyView() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Mirrors the branch in onCreateDialog: in list mode only the list items are unregistered,
        // not currentItem. Both fields must have been set by onCreateDialog first.
        if (items == null) {
            currentItem.unregister(settings);
        } else {
            for (PreferenceItem item : items) {
                item.unregister(settings);
            }
        }

        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the items from the arguments rather than the fields and refreshes them by the
        // same rule: the list when NumItems is non-zero, otherwise only the current item.
        PreferenceItem current = loadItem(getArguments(), "ClassName", "currentItem");
        int numItems = getArguments().getInt("NumItems");
        PreferenceItem[] items = null;
        if (numItems != 0) {
            items = new PreferenceItem[numItems];
            for (int i=0; i < numItems; i++) {
                items[i] = loadItem(getArguments(),"class" + i, "item" + i);
            }
        }

        if (items == null) {
            current.refresh();
        } else {
            for (PreferenceItem item : items) {
                item.refresh();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        currentItem = loadItem(getArguments(), "ClassName", "currentItem");
        int numItems = getArguments().getInt("NumItems");
        if (numItems == 0) {
            items = null;
        } else {
            items = new PreferenceItem[numItems];
            for (int i=0; i < numItems; i++) {
                items[i] = loadItem(getArguments(),"class" + i, "item" + i);
            }
        }
        DatePosition datePosition = getArguments().getParcelable("datePosition");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.preferences_slider_nospinner, null);

        LinearLayout linearLayout = v.findViewById(R.id.linearLayout);
        TextView titleView = v.findViewById(R.id.title);
        TextView subTitleView = v.findViewById(R.id.subTitle);

        titleView.setText(currentItem.getTitleRes());
        // A subtitle resource of 0 or less means none, so the subtitle view is removed from
        // layout.
        if (currentItem.getSubtitleRes() > 0) {
            subTitleView.setText(currentItem.getSubtitleRes());
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        builder.setView(v);

        final AlertDialog dialog = builder.create();
        // Clears whatever the inflated layout placed in the container, so it holds only the item
        // views added below.
        linearLayout.removeAllViews();

        if (items != null) {
            for (int i=0; i < items.length; i++) {
                // List views get true as the third argument and true as the sixth only for the
                // last entry, e.g. index 2 of three. The single-item view gets false and true.
                linearLayout.addView(items[i].createView(getContext(), dialog, true, getFragmentManager(), datePosition,
                        i == items.length - 1, null, settings));
            }

        } else {

            linearLayout.addView(currentItem.createView(getContext(), dialog, false, getFragmentManager(), datePosition, true, null, settings));
        }

        dialog.setCanceledOnTouchOutside(true);

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // Full width and content height, anchored to the bottom edge, with no dimming of the
        // screen behind.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);

        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it.
        // Clearing FLAG_DIM_BEHIND matches the zero dimAmount, so the screen behind stays fully
        // visible.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        new NightLayout(getContext(), null).showOverDialog(dialog);

        return dialog;
    }
}
