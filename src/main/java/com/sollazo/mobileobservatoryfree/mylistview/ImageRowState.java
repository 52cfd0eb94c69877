package com.sollazo.mobileobservatoryfree.mylistview;

/**
 * Row state whose image is rendered for the observer's time (phases, illumination): it expires after an hour.
 */
public class ImageRowState extends RowState {
	/**
	 * One hour: 60 × 60 × 1000 ms.
	 */
	private static final long VALIDITY_MS = 3600000L;

	public ImageRowState() {
	}

	private ImageRowState(ImageRowState other) {
		super(other);
	}

	@Override
	public boolean isImageExpired(long millis) {
		// Absolute difference, so moving the time back more than an hour also expires the image.
		return this.image == null || Math.abs(millis - this.imageTime) > VALIDITY_MS;
	}

	@Override
	public ImageRowState copy() {
		return new ImageRowState(this);
	}
}
