/*
 * Checked exception that carries only a message; its constructor is package-private, so only
 * classes in this package can create one.
 */
package com.sollazo.mobileobservatoryfree.astro;

public class AstroException extends Exception {
	AstroException(String message) {
		super(message);
	}
}
