package com.sollazo.mobileobservatoryfree.mylistview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What a row shows of its object apart from the computed values: title, note and image, cached per object.
 */
public abstract class RowState {
	protected CharSequence title;
	protected CharSequence note;
	/**
	 * A Bitmap or an Integer drawable resource id. Any other type is kept but never drawn.
	 */
	protected Object image;
	protected long imageTime;

	protected RowState() {
	}

	/**
	 * The copy shares the title, note and image objects. A Bitmap is not duplicated.
	 */
	protected RowState(RowState other) {
		this.title = other.title;
		this.note = other.note;
		this.image = other.image;
		this.imageTime = other.imageTime;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setNote(CharSequence note) {
		this.note = note;
	}

	public boolean hasImage() {
		return this.image != null;
	}

	/**
	 * millis is the time the image shows, the time isImageExpired measures against.
	 */
	public void setImage(Object image, long millis) {
		this.image = image;
		this.imageTime = millis;
	}

	// whether the image no longer shows the object as it is at the given time
	public abstract boolean isImageExpired(long millis);

	public abstract RowState copy();

	// the image is a rendered bitmap or a drawable resource
	protected void applyImage(ListViewHolder holder) {
		if (this.image instanceof Bitmap)
			holder.imageView.setImageBitmap((Bitmap) this.image);
		else if (this.image instanceof Integer)
			holder.imageView.setImageResource((Integer) this.image);
	}

	public void applyTo(ListViewHolder holder) {
		if (holder.titleView != null)
			holder.titleView.setText(this.title);
		if (holder.noteView != null) {
			holder.noteView.setText(this.note);
			// A null or empty note hides the line.
			holder.noteView.setVisibility(this.note == null || this.note.length() == 0 ? View.GONE : View.VISIBLE);
		}
		// With no image, the view keeps what it showed. reset clears it.
		if (holder.imageView != null && this.image != null)
			applyImage(holder);
	}
}
