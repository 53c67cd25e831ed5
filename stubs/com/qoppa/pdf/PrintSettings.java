/*
 * Stand-in for the Qoppa PDF library's PrintSettings (not served by any registry): how pages are
 * placed on the sheet, read by the PDFPrint stand-in.
 */
package com.qoppa.pdf;

public class PrintSettings {
	public final boolean autoRotate;
	public final boolean shrinkToMargins;
	public final boolean expandToMargins;
	public final boolean centerInPage;

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins,
			boolean centerInPage) {
		this.autoRotate = autoRotate;
		this.shrinkToMargins = shrinkToMargins;
		this.expandToMargins = expandToMargins;
		this.centerInPage = centerInPage;
	}
}
