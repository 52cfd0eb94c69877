/*
 * Final checked subtype of AstroException that only passes its message up to the parent
 * constructor.
 */
package com.sollazo.mobileobservatoryfree.astro;

final class InvalidInputException extends AstroException {
	public InvalidInputException(String message) {
		super(message);
	}
}
