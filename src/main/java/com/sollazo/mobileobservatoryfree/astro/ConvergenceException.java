/*
 * Final checked subtype of AstroException that only passes its message up to the parent
 * constructor.
 */
package com.sollazo.mobileobservatoryfree.astro;

final class ConvergenceException extends AstroException {
	public ConvergenceException(String message) {
		super(message);
	}
}
