/*
 * Stand-in for the Qoppa PDF library's PDFPrint (not served by any registry): prints a PDF file
 * through Apache PDFBox, every page fitted and centred as its PrintSettings say.
 */
package com.qoppa.pdfPrint;

import com.qoppa.pdf.IPassword;
import com.qoppa.pdf.PDFException;
import com.qoppa.pdf.PrintSettings;
import com.qoppa.pdfProcess.PDFDocument;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

public class PDFPrint implements Printable {
	private final PDDocument document;
	private PrintSettings settings = new PrintSettings(true, true, false, true);

	public PDFPrint(URL url, IPassword password) throws PDFException, URISyntaxException {
		document = PDFDocument.open(new File(url.toURI()), password);
	}

	public void setPrintSettings(PrintSettings settings) {
		this.settings = settings;
	}

	/** Every page of the document, each with the page format of its own size. */
	public Pageable getPageable(PrinterJob job) {
		PDFPageable formats = new PDFPageable(document,
				settings.autoRotate ? Orientation.AUTO : Orientation.PORTRAIT, false, 0,
				settings.centerInPage);
		Book book = new Book();
		for (int i = 0; i < formats.getNumberOfPages(); i++) {
			book.append(this, formats.getPageFormat(i));
		}
		return book;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Scaling scaling = settings.shrinkToMargins
				? (settings.expandToMargins ? Scaling.SCALE_TO_FIT : Scaling.SHRINK_TO_FIT)
				: (settings.expandToMargins ? Scaling.STRETCH_TO_FIT : Scaling.ACTUAL_SIZE);
		return new PDFPrintable(document, scaling, false, 0, settings.centerInPage)
				.print(graphics, pageFormat, pageIndex);
	}
}
