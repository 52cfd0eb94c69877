/*
 * Compound menu row built from an inflated layout. A constructor inflates the layout into this
 * RelativeLayout and caches its image, title, subtitle, second subtitle, container and progress
 * bar children, and the setters then update those cached views. Every setter assumes the inflated
 * layout contains the ids looked up in inflateLayout.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;

public class MenuItem extends RelativeLayout {

    private final Context context;
    private TextView subTitleView;
    private TextView subSubTitleView;
    private TextView titleView;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(R.layout.menu_item);
    }

    /**
     * The third argument is passed to inflateLayout as the layout resource to inflate, not used as
     * a style, and super receives no style.
     */
    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        inflateLayout(defStyle);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this view, so
     * findViewById on this finds them; an id absent from the layout leaves its field null.
     */
    private void inflateLayout(int layout_id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layout_id, this);
        imageView = (ImageView) findViewById(R.id.imageView);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        subTitleView = (TextView) findViewById(R.id.textViewSubTitle);
        subSubTitleView = (TextView) findViewById(R.id.textViewSubSubTitle);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setTitleAndSubTitleResources(int image_res_id, int title_res, int subtitle_res) {
        // Non-positive image ids leave the current image untouched, since valid resource ids are
        // positive.
        if (image_res_id > 0) {
            imageView.setImageResource(image_res_id);
        }
        titleView.setText(title_res);
        // A non-positive subtitle id is replaced by the empty string resource, which clears any
        // earlier subtitle rather than passing an invalid id.
        if (subtitle_res <= 0) {
            subtitle_res = R.string.EmptyString;
        }
        subTitleView.setText(subtitle_res);
    }

    public void setTitleAndSubTitle(int image_res_id, String title, String subTitle) {
        if (image_res_id > 0) {
            imageView.setImageResource(image_res_id);
        }
        titleView.setText(title);
        // A null or empty subtitle hides the subtitle view with GONE so it takes no space in the
        // row.
        if (subTitle == null || subTitle.length() == 0) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setText(subTitle);
        }
    }

    public void setProgressVisible(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackground(int backgroundColor) {
        // The argument is a resource id handed to setBackgroundResource, not a colour value.
        relativeLayout.setBackgroundResource(backgroundColor);
    }

    public void setImageResource(int image) {
        imageView.setImageResource(image);
    }

    public void setSubSubTitle(String title) {
        subSubTitleView.setText(title);
        // Setting the second subtitle always makes its view visible.
        subSubTitleView.setVisibility(VISIBLE);
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
    }

    public void setSubTitleResource(int title) {
        subTitleView.setText(title);
    }

    public void setTitleResource(int title) {
        titleView.setText(title);
    }
}
