package com.gallebex.lib.utilities;

/**
 * Thrown when the library is called with arguments it can't work with.
 */
public class ExceptionUtil extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionUtil(String message) {
		super(message);
	}
}
