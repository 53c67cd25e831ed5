/*
 * Stand-in for the Qoppa PDF library's PDFPage (not served by any registry): one page of a
 * PDFDocument, rendered through Apache PDFBox.
 */
package com.qoppa.pdfProcess;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFPage {
	private final PDDocument document;
	private final int index;

	PDFPage(PDDocument document, int index) {
		this.document = document;
		this.index = index;
	}

	public void savePageAsPNG(OutputStream out, int dpi) throws IOException {
		ImageIO.write(new PDFRenderer(document).renderImageWithDPI(index, dpi), "png", out);
	}
}
