/*
 * Renders single pages of a PDF to PNG files cached in the temp directory, reads those images
 * back, and extracts page text using the Qoppa PDF library. Cached file names combine the page
 * number and the suffix given by the caller. Because of this, extractPageAsImage must run before
 * getPageAsImage with the same page and suffix. The class passes itself to the library as the
 * password source when it opens the document.
 */
package com.zennoza.qwebreader.util;

import com.qoppa.pdf.IPassword;
import com.qoppa.pdf.PDFException;
import com.qoppa.pdfProcess.PDFDocument;
import com.qoppa.pdfProcess.PDFPage;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class PDFExtractPage implements IPassword{
	private static final Logger log = Logger.getLogger(PDFExtractPage.class);
	
	private static final String EXTENSION_IMAGE = "png";
	/**
	 * Set only when a page is actually rendered because its image was not cached yet; until then
	 * getNumberOfPages returns 0.
	 */
	private int numberOfPages;
	private String pdfFile;
	private String pagesSuffix;
	
	public PDFExtractPage(String pdfFile, String pagesSuffix) {
		this.pagesSuffix = pagesSuffix;
		this.pdfFile = pdfFile;
	}
	
	/**
	 * 
	 * @param pageNum
	 * @return
	 */
	public boolean extractPageAsImage(int pageNum) {
		long t0 = System.currentTimeMillis();
		boolean result = true;
		
		PDFDocument document = null;
		PDFPage page = null;
		BufferedOutputStream outStream = null;
		File outFile = null;
		
		try {
			// The suffix sits directly before the extension, so it must supply the dot itself:
			// page 3 with suffix "123." gives "page3_123.png".
			String pageName = "page"+pageNum+"_"+pagesSuffix+EXTENSION_IMAGE;
			
			outFile = new File(Constant.TEMP_DIRECTORY, pageName);
			// si la pagina no existe la creamos
			if (outFile.exists()) {
				log.info("La pagina '" + outFile.getAbsolutePath() + "' ya existe");
			} else {
				document = new PDFDocument(pdfFile, this);
				numberOfPages = document.getPageCount();
				
				// pageNum is 1-based. A number above the page count writes no file, yet the method
				// still returns true.
				if(pageNum <= numberOfPages){
					// The library indexes pages from 0, so page 1 is index 0.
					page = document.getPage(pageNum - 1);

					outStream = new BufferedOutputStream(new FileOutputStream(outFile));

					page.savePageAsPNG(outStream, 110);
					outStream.flush();
				}
			}
		} catch (Exception e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
			result = false;
		}finally{
			try {
				outStream.close();
			} catch (Exception e) {
			}
			// A page image that failed midway is not kept, so the next call renders it again.
			if (!result)
				outFile.delete();
			
			document = null;
			page = null;
			outFile = null;
			System.gc();
		}
		
		log.info("Extraida pagina["+pageNum+"] de "+pdfFile+" en "+(System.currentTimeMillis() - t0)+" ms");
		return result;
	}
	
	public String[] getPasswords() {
		// Returning null gives the library no passwords to try.
		return null;
	}
	
	public BufferedImage getPageAsImage(int pageNum) {
		String pageName = "page"+pageNum+"_"+pagesSuffix+EXTENSION_IMAGE;
		BufferedImage image = null;
		try {
			// If the image was never extracted, ImageIO.read throws an IOException, which is
			// logged, and null is returned.
			image = ImageIO.read(new File(Constant.TEMP_DIRECTORY + pageName));
		} catch (IOException e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
		}
		return image;
	}
	
	public String getPageContents(int pageNum) {
		String pageContents = null;
		PDFDocument doc = null;
		
		try {
			doc = new PDFDocument(pdfFile, this);
			// pageNum is passed through unchanged here, while extractPageAsImage subtracts one
			// before calling getPage.
			pageContents = doc.getText(pageNum);
		} catch (PDFException e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
		}

		doc = null;
		System.gc();
		
		return pageContents;
	}
	
	/**
	 * @return the numberOfPages
	 */
	public int getNumberOfPages() {
		return numberOfPages;
	}
}
