/*
 * Stand-in for the Qoppa PDF library's PDFException (not served by any registry): a document that
 * cannot be opened or read.
 */
package com.qoppa.pdf;

public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
