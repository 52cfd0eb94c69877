/*
 * Shows a star that marks whether a bound CelestialObject is in the seen-it list, and changes that
 * membership on tap. bind must be called first: it stores the object, sets the initial star and
 * installs the click handler. On a tap the handler toggles the list entry, notifies the optional
 * observer, then calls refreshState to redraw the star and show a toast.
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
import com.sollazo.mobileobservatoryfree.tools.SeenItList;

import android.widget.Toast;

public class SeenItToggler extends LinearLayout {

	private final ImageView starImage;
	private final SeenItList favoritesManager;
	private FavoriteTogglerObserver favoriteObserver;
	private CelestialObject celestialObject;

	public SeenItToggler(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gets the SeenItList once per view. The toggler only reads list membership and toggles
		// it.
		favoritesManager = SeenItList.getInstance(context, false, null);
		LayoutInflater.from(context).inflate(R.layout.favorites_toggler, this);
		starImage = (ImageView) findViewById(R.id.imageViewStar);
	}

	/**
	 * Reads membership as it stands after the change. An object now in the list gets the filled
	 * star and the "added" message; otherwise it gets the plain star and the "removed" message. It
	 * uses the object stored by bind and shows a toast on every call, not only after a click.
	 */
	public void refreshState() {
		String message;
		Context c = getContext();
		if (favoritesManager.isInList(celestialObject)) {
			starImage.setImageResource(R.drawable.rating_important);
			message = c.getString(R.string.AddedToSeenItList, celestialObject.getTitle(getContext()));
		} else {
			starImage.setImageResource(R.drawable.rating_not_important);
			message = c.getString(R.string.RemovedFromSeenItList, celestialObject.getTitle(getContext()));
		}
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}

	public void bind(final CelestialObject object) {
		this.celestialObject = object;
		if (favoritesManager.isInList(object)) {
			starImage.setImageResource(R.drawable.rating_important);
		} else {
			starImage.setImageResource(R.drawable.rating_not_important);
		}
		starImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing while the bound object is null. The observer is notified before
				// the star and the toast are updated.
				if (object != null) {
					favoritesManager.toggle(getContext(), object);
					if (favoriteObserver != null) {
						favoriteObserver.onToggled();
					}
					refreshState();
				}
			}
		});
	}

	public interface FavoriteTogglerObserver {
		void onToggled();
	}

	public FavoriteTogglerObserver getFavoriteTogglerObserver() {
		return favoriteObserver;
	}

	public void setFavoriteTogglerObserver(FavoriteTogglerObserver favoriteObserver) {
		this.favoriteObserver = favoriteObserver;
	}
}
