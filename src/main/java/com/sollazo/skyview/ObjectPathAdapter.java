/*
 * Shows a list of PreferenceItem entries as rows holding a title string and a subtitle string.
 * getView inflates object_path_item only when it has no recycled row, and keeps the row's two
 * TextViews in a ViewHolder stored as the view's tag, so reused rows skip findViewById.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;

import java.util.ArrayList;

public class ObjectPathAdapter extends ArrayAdapter<PreferenceItem> {

    private final Context context;
    private final ArrayList<PreferenceItem> items;

    public ObjectPathAdapter(Context context, ArrayList<PreferenceItem> items) {
        // getView below ignores this layout and inflates its own rows; the layout passed here
        // serves only the views ArrayAdapter builds itself.
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with attachToRoot false gives the row its layout params without
            // adding it to the parent; the adapter view adds it.
            feedView(holder, view = inflater.inflate(R.layout.object_path_item, parent, false));
            view.setTag(holder);

        } else {
            final View v = view;
            holder = (ViewHolder) v.getTag();
        }

        // The same list given to super, so the position indexes match ArrayAdapter's count.
        final PreferenceItem item = items.get(position);
        holder.titleView.setText(item.getTitleRes());
        // The second line shows getSubtitleRes, which ObjectPathOption answers with its
        // description id.
        holder.descriptionView.setText(item.getSubtitleRes());

        return view;
    }

    private void feedView(ViewHolder holder, View view) {
        holder.titleView = (TextView) view.findViewById(R.id.textViewTitle);
        holder.descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
    }

    private class ViewHolder {
        TextView titleView, descriptionView;
    }

}
