/*
 * Stand-in for the Qoppa PDF library's PDFDocument (not served by any registry), doing the work
 * through Apache PDFBox: opens a document from a file, counts its pages, gives a page and its text.
 */
package com.qoppa.pdfProcess;

import com.qoppa.pdf.IPassword;
import com.qoppa.pdf.PDFException;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFDocument {
	private final PDDocument document;

	public PDFDocument(String fileName, IPassword password) throws PDFException {
		document = open(new File(fileName), password);
	}

	/** Tries the document without a password, then each password that the source gives. */
	public static PDDocument open(File file, IPassword password) throws PDFException {
		String[] passwords = password == null ? null : password.getPasswords();
		IOException last = null;
		for (int i = -1; i < (passwords == null ? 0 : passwords.length); i++) {
			try {
				return Loader.loadPDF(file, i < 0 ? "" : passwords[i]);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new PDFException("No se puede abrir " + file + ": " + last.getMessage(), last);
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	/** The page at a zero-based index. */
	public PDFPage getPage(int index) {
		return new PDFPage(document, index);
	}

	/** The text of the page at a zero-based index. */
	public String getText(int index) throws PDFException {
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(index + 1);
			stripper.setEndPage(index + 1);
			return stripper.getText(document);
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}
}
