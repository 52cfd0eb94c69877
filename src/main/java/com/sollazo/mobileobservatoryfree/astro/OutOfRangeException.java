/*
 * Final checked subtype of AstroException that only passes its message up to the parent
 * constructor.
 */
package com.sollazo.mobileobservatoryfree.astro;

final class OutOfRangeException extends AstroException {
	public OutOfRangeException(String message) {
		super(message);
	}
}
