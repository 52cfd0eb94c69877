/*
 * Shows an object's picture in an item view, keeping it hidden until an image arrives while the
 * inherited showImage flag is set. Tapping the picture opens ImageViewActivity with the inherited
 * observer's key and the settings' date position.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class ObjectImageView extends PlanetItemView {

	private final ImageView imageView;

	public ObjectImageView(final Context context,
			final AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater.from(context).inflate(R.layout.object_image, this);

		this.imageView = findViewById(R.id.imageViewObject);
		// The extras are read at tap time, so they reflect whatever object and date the item holds
		// then, not at construction.
		this.imageView.setOnClickListener(new OnClickListener() {

			public void onClick(final View arg0) {
				final Intent intent = new Intent(context,
						ImageViewActivity.class);
				intent.putExtra("CelestialObjectID", ObjectImageView.this.observer.getKey());
				intent.putExtra("DatePosition", ObjectImageView.this.settings.getDatePosition());
				context.startActivity(intent);
			}
		});
		// Hidden from the start, so an item with no image takes no space; the three setImage
		// methods reveal it.
		this.imageView.setVisibility(GONE);
	}

	@Override
	public void setData(final CelestialObject celestialObject,
			final DatePositionModel datePosition) {
		super.setData(celestialObject, datePosition);
	}

	@Override
	public ImageView getIvObject() {
		return this.imageView;
	}

	@Override
	public void setImageBitmap(final Bitmap image) {
		// A null image, or showImage false, leaves the view untouched, so an image shown earlier
		// stays visible.
		if (image != null && this.showImage) {
			this.imageView.setVisibility(ImageView.VISIBLE);
			this.imageView.setImageBitmap(image);
		}
	}

	@Override
	public void setImageDrawable(final Drawable image) {
		if (image != null && this.showImage) {
			this.imageView.setVisibility(ImageView.VISIBLE);
			this.imageView.setImageDrawable(image);
		}
	}

	@Override
	public void setImageResource(final int image) {
		// Ids of zero or below count as no image.
		if (image > 0 && this.showImage) {
			this.imageView.setVisibility(ImageView.VISIBLE);
			this.imageView.setImageResource(image);
		}
	}
}
