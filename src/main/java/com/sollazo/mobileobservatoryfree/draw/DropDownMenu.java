/*
 * Compound overlay menu that inflates a layout into itself, finds a menu and a submenu scroll
 * view, and slides them in or out with ViewAnimations. toggleMenu and showSubMenu mirror each
 * other. Each has one path for when there is no menu button or it is disabled, which animates this
 * whole view with the menu, and another that swaps the menu with the button.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.ViewAnimations;

import java.util.HashMap;

public class DropDownMenu extends RelativeLayout {
    private ImageView menuButton;
    private boolean menuButtonEnabled;
    private LinearLayout menuLayout;
    private ScrollView menuScroll;
    private LinearLayout subMenuLayout;
    private ScrollView subMenuScroll;

    public interface DropDownMenuListener {
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        new HashMap();
        this.menuButtonEnabled = true;
        // The layout to inflate comes from the view's styleable attributes, defaulting to
        // drop_down_menu when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        int resource = R.layout.drop_down_menu;
        if (ta != null) {
            resource = ta.getResourceId(0, R.layout.drop_down_menu);
        }
        // recycle() hands the TypedArray back, so it must not be read after this point.
        ta.recycle();
        setResourceFile(resource);
        // ViewGroups skip onDraw by default; clearing this flag lets the view draw itself.
        setWillNotDraw(false);
    }

    /**
     * GONE also removes the submenu from layout, not just from sight.
     */
    private void hideSubMenu() {
        this.subMenuScroll.setVisibility(View.GONE);
    }

    private void toggleMenu() {
        ImageView imageView = this.menuButton;
        if (imageView == null || !this.menuButtonEnabled) {
            ViewAnimations.showRight(getContext(), this);
            ViewAnimations.showRight(getContext(), this.menuScroll);
            return;
        }
        ViewAnimations.showRight(getContext(), this.menuScroll);
        ViewAnimations.hideRight(getContext(), this.menuButton);
    }

    /**
     * Must run before any menu method, because the scroll and layout fields stay null until the
     * inflated views are looked up here.
     */
    private void setResourceFile(int resource) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(resource, this);
        this.menuLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        this.subMenuLayout = (LinearLayout) findViewById(R.id.linearLayoutSubMenu);
        this.menuButton = null;
        this.menuScroll = (ScrollView) findViewById(R.id.scrollViewMenu);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewSubMenu);
        this.subMenuScroll = scrollView;
        if (this.menuButton != null && this.menuButtonEnabled) {
            showSubMenu();
            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    DropDownMenu.this.toggleMenu();
                }
            });
        }
    }

    public void showSubMenu() {
        ImageView imageView = this.menuButton;
        if (imageView == null || !this.menuButtonEnabled) {
            hideSubMenu();
            ViewAnimations.hideRight(getContext(), this);
            ViewAnimations.hideRight(getContext(), this.menuScroll);
            return;
        }
        hideSubMenu();
        ViewAnimations.hideRight(getContext(), this.menuScroll);
        ViewAnimations.showRight(getContext(), this.menuButton);
    }

    public void setDropDownMenuListener(DropDownMenuListener listener) {
    }

    /**
     * Disabling first runs toggleMenu, which now takes the no-button path and slides this view and
     * the menu in, then hides any button.
     */
    public void setMenuButtonEnabled(boolean enabled) {
        this.menuButtonEnabled = enabled;
        if (!enabled) {
            toggleMenu();
            if (this.menuButton != null) {
                this.menuButton.setVisibility(View.GONE);
            }
        }
    }
}
