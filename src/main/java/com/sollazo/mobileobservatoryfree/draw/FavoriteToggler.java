/*
 * Shows a star icon that reflects whether a celestial object is in the shared favorites list, and
 * reacts to taps on that icon. Call bind before the icon is tapped or updateFavoriteState runs,
 * because both read the object it stores. A tap changes the list, notifies the optional listener,
 * then refreshes the icon and shows a short toast with the object's title.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;

import android.widget.Toast;

public class FavoriteToggler extends LinearLayout {
    private final FavoritesList favoritesManager;
    private final ImageView starImage;
    private CelestialObject boundObject;
    private FavoriteChangeListener observer;

    public FavoriteToggler(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One FavoritesList instance is fetched per view, and the isFavorite checks in bind and
        // updateFavoriteState both read it.
        favoritesManager = FavoritesList.getInstance(context, false, null);
        LayoutInflater.from(context).inflate(R.layout.favorites_toggler, this);
        starImage = findViewById(R.id.imageViewStar);
    }

    /**
     * Sets the starting icon without a toast; only updateFavoriteState shows one. Calling bind
     * again replaces the stored object and installs a fresh click listener that captures the new
     * object.
     */
    public void bind(final CelestialObject celestialObject) {
        boundObject = celestialObject;
        if (favoritesManager.isFavorite(celestialObject)) {
            starImage.setImageResource(R.drawable.rating_important);
        } else {
            starImage.setImageResource(R.drawable.rating_not_important);
        }
        starImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (celestialObject != null) {
                    favoritesManager.removeFavorite(getContext(), celestialObject);
                    // The listener runs before the icon is refreshed, so it sees the list already
                    // changed while the old icon is still showing.
                    if (observer != null) {
                        observer.onFavoriteChanged();
                    }
                    updateFavoriteState();
                }
            }
        });
    }

    /**
     * Reads boundObject, so it is only meaningful after bind. Every call shows a toast, in both
     * the favorite and the non-favorite case.
     */
    public void updateFavoriteState() {
        if (favoritesManager.isFavorite(boundObject)) {
            starImage.setImageResource(R.drawable.rating_important);
            Toast.makeText(getContext(), getContext().getString(R.string.AddedToFavorites, boundObject.getTitle(getContext())), Toast.LENGTH_SHORT).show();
        } else {
            starImage.setImageResource(R.drawable.rating_not_important);
            Toast.makeText(getContext(), getContext().getString(R.string.RemovedFromFavorites, boundObject.getTitle(getContext())), Toast.LENGTH_SHORT).show();
        }
    }

    public FavoriteChangeListener getFavoriteTogglerObserver() {
        return observer;
    }

    /**
     * Only one observer is held: a new one replaces the old, and null stops notifications.
     */
    public void setFavoriteTogglerObserver(FavoriteChangeListener favObserver) {
        observer = favObserver;
    }

    public interface FavoriteChangeListener {
        void onFavoriteChanged();
    }
}
