/*
 * Supplies the pages of an auto image slider that presents upgrade features. getCount fixes the
 * page count at nine, and onBindViewHolder picks each page's content by position. Page 0 shows the
 * HTML-sourced description as plain text; every other page shows a drawable loaded with Glide and
 * a title string. Each page is inflated from one layout that holds an image, a title and a text
 * view, and the two show helpers switch which of these are visible.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sollazo.mobileobservatoryfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProFeatureSliderAdapter extends SliderViewAdapter<ProFeatureSliderAdapter.ProFeatureViewHolder> {
    /**
     * Used only to read string resources while binding.
     */
    private final Context context;

    /**
     * Holds the three child views of one slider page. They are looked up once, when the holder is
     * created, so binding needs no repeated findViewById calls.
     */
    public final class ProFeatureViewHolder extends SliderViewAdapter.ViewHolder {
        private ImageView imageView;
        private View itemView;
        private TextView textView;
        private TextView titleView;

        public ProFeatureViewHolder(View itemView2) {
            super(itemView2);
            Intrinsics.checkNotNullParameter(itemView2, "itemView");
            this.itemView = itemView2;
            // Each lookup is checked for null, so the inflated layout must contain all three ids.
            View findViewById = this.itemView.findViewById(R.id.iv_auto_image_slider);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.iv_auto_image_slider)");
            this.imageView = (ImageView) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.tv_auto_image_slider);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.tv_auto_image_slider)");
            this.titleView = (TextView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.tv_text);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.tv_text)");
            this.textView = (TextView) findViewById3;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final View getItemView() {
            return this.itemView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    public ProFeatureSliderAdapter(Context context2) {
        this.context = context2;
    }

    @Override
    public int getCount() {
        // With a fixed count of nine, positions 0 to 8 reach their own cases in onBindViewHolder;
        // any other position would fall to the default widget page.
        return 9;
    }

    @Override
    public void onBindViewHolder(ProFeatureViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // Holders are reused across positions, so every case first calls a show helper to reset
        // all three visibilities before filling in content.
        switch (position) {
            case 0:
                showTextView(viewHolder);
                // toString drops the spans produced by Html.fromHtml, so only the text of the
                // description appears, without its markup styling.
                viewHolder.getTextView().setText(Html.fromHtml(this.context.getString(R.string.UpgradeToProVersionDescription)).toString());
                return;
            case 1:
                showImageView(viewHolder);
                // Glide.with(view) ties the load to the host of the page view. into() replaces any
                // image still loading into this reused view, so an old page cannot overwrite the
                // new one.
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_morestars).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature1);
                return;
            case 2:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeatures_minorplanets).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature2);
                return;
            case 3:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_comets).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature3);
                return;
            case 4:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_iss).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature4);
                return;
            case 5:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeatures_landscape).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature5);
                return;
            case 6:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_milkyway).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature6);
                return;
            case 7:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_doublestars).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature7);
                return;
            case 8:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_cardboard).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature8);
                return;
            // Only a position outside 0 to 8 lands here; it shows the widget image with the ninth
            // feature title.
            default:
                showImageView(viewHolder);
                Glide.with(viewHolder.getItemView()).load(R.drawable.profeature_widget).into(viewHolder.getImageView());
                viewHolder.getTitleView().setText(R.string.ProFeature9);
                return;
        }
    }

    @Override
    public ProFeatureViewHolder onCreateViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflating with a null root means the layout_ parameters of the item's root are not
        // applied, and the view is returned unattached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        Intrinsics.checkNotNullExpressionValue(view, "inflate");
        return new ProFeatureViewHolder(view);
    }

    /**
     * Image pages hide the description text and show the picture with its title.
     */
    public final void showImageView(ProFeatureViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        viewHolder.getTextView().setVisibility(View.GONE);
        viewHolder.getImageView().setVisibility(View.VISIBLE);
        viewHolder.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * The text page shows only the description, hiding the image and title so that a recycled
     * image page leaves nothing visible behind.
     */
    public final void showTextView(ProFeatureViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        viewHolder.getTextView().setVisibility(View.VISIBLE);
        viewHolder.getImageView().setVisibility(View.GONE);
        viewHolder.getTitleView().setVisibility(View.GONE);
    }
}
