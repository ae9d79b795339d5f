/*
 * Checked exception carrying an optional message; both constructors delegate to Exception.
 */
package com.pelbeza.android.util;

public final class UtilException extends Exception {
	public UtilException() {
		super();
	}
	
	public UtilException(String message) {
		super(message);
	}
}
