/*
 * Adapter showing DescribedItem entries in a Spinner: the closed spinner uses a layout with title
 * and description, the open drop-down a layout with the title only. Each inflated row keeps a
 * ViewHolder in its tag so recycled rows skip findViewById.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;

class ItemSpinnerAdapter extends ArrayAdapter<DescribedItem> {

    private final Context context;
    private final DescribedItem[] items;

    public ItemSpinnerAdapter(Context context, DescribedItem[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    /**
     * description stays null in drop-down rows, whose setup looks up only the title.
     */
    private class ViewHolder {
        TextView title;
        TextView description;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.sky_view_preferences_spinner_drop_down_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            convertView.setTag(holder);
        }

        // Read back from the tag in both branches, relying on a recycled view carrying the holder
        // set by this same method.
        holder = (ViewHolder) convertView.getTag();

        DescribedItem group = items[position];
        // Titles are string resource ids, set through setText(int).
        holder.title.setText(group.getTitleRes());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.sky_view_preferences_spinner_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.description = (TextView) convertView.findViewById(R.id.textViewDescription);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        DescribedItem group = items[position];
        holder.title.setText(group.getTitleRes());
        holder.description.setText(group.getDescriptionRes());
        return convertView;
    }
}
