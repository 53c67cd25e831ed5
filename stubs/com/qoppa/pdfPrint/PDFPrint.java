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
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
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

	/**
	 * Prints a page fitted and centred as the settings say; with autoRotate, a page whose
	 * orientation differs from the format's is turned a quarter so that it fills the sheet.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (settings.autoRotate && pageIndex < document.getNumberOfPages()) {
			PDPage page = document.getPage(pageIndex);
			PDRectangle box = page.getCropBox();
			boolean landscapePage = (box.getWidth() > box.getHeight()) != (page.getRotation() % 180 != 0);
			if (landscapePage != pageFormat.getImageableWidth() > pageFormat.getImageableHeight()) {
				Paper turned = new Paper();
				turned.setSize(pageFormat.getHeight(), pageFormat.getWidth());
				turned.setImageableArea(pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight(),
						pageFormat.getImageableX(), pageFormat.getImageableHeight(), pageFormat.getImageableWidth());
				pageFormat = new PageFormat();
				pageFormat.setPaper(turned);
				Graphics2D quarterTurn = (Graphics2D) graphics.create();
				quarterTurn.translate(0, turned.getWidth());
				quarterTurn.rotate(-Math.PI / 2);
				graphics = quarterTurn;
			}
		}
		Scaling scaling = settings.shrinkToMargins
				? (settings.expandToMargins ? Scaling.SCALE_TO_FIT : Scaling.SHRINK_TO_FIT)
				: (settings.expandToMargins ? Scaling.STRETCH_TO_FIT : Scaling.ACTUAL_SIZE);
		return new PDFPrintable(document, scaling, false, 0, settings.centerInPage)
				.print(graphics, pageFormat, pageIndex);
	}
}
