package com.sollazo.mobileobservatoryfree.mylistview;

/**
 * Row state whose image is the object's fixed icon (a drawable resource): it never expires.
 */
public class TextRowState extends RowState {

	public TextRowState() {
	}

	private TextRowState(TextRowState other) {
		super(other);
	}

	@Override
	public boolean isImageExpired(long millis) {
		// Time is ignored: only a missing image counts as expired.
		return this.image == null;
	}

	@Override
	public TextRowState copy() {
		return new TextRowState(this);
	}
}
