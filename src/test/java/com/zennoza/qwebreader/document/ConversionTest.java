/*
 * Runs SetUpConversion.setUp against one shared fixture server that holds a docx, an xls and a
 * landscape xlsx made with Apache POI. The tests check that each document ends up as a PDF under
 * Constant.TEMP_DIRECTORY, gets stamped when a code is given, is uploaded to the server's cache
 * folder only after a conversion, and that failures reach the caller. Other tests call
 * PrintPDFInfo, both Archivo.renameTo versions, and DocPrintConvertImpl directly.
 */
package com.zennoza.qwebreader.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennoza.qwebreader.Fixture;
import com.zennoza.qwebreader.convert.DocPrintConvertImpl;
import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.Archivo;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.ParametersViewer;
import com.zennoza.qwebreader.util.PrintPDFInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConversionTest {
	/**
	 * Created once in server() and shared, so every test's cache files land in the same folder.
	 */
	private static Fixture fixture;

	@BeforeClass
	public static void server() throws Exception {
		fixture = new Fixture();
		new File(fixture.folder, "docs").mkdirs();
		XWPFDocument docx = new XWPFDocument();
		docx.createParagraph().createRun().setText("Informe de prueba");
		try (FileOutputStream out = new FileOutputStream(new File(fixture.folder, "docs/informe.docx"))) {
			docx.write(out);
		}
		HSSFWorkbook xls = new HSSFWorkbook();
		xls.createSheet("Hoja").createRow(0).createCell(0).setCellValue("Indicador");
		try (FileOutputStream out = new FileOutputStream(new File(fixture.folder, "docs/tabla.xls"))) {
			xls.write(out);
		}
		XSSFWorkbook xlsx = new XSSFWorkbook();
		// Only this workbook is landscape; docPrintTurnsTheLetterPageForALandscapeXlsx depends on
		// it.
		xlsx.createSheet("Hoja").getPrintSetup().setLandscape(true);
		try (FileOutputStream out = new FileOutputStream(new File(fixture.folder, "docs/tabla.xlsx"))) {
			xlsx.write(out);
		}
	}

	/** Each test has its own idVersion, so that no upload of another test reaches its cache file. */
	private static ParametersViewer parameters(String path, String extension, boolean cache, String code, int idVersion) {
		String[] args = fixture.args(path, extension, cache, false);
		// Gives the cache file a per-test name, e.g. idVersion 4 maps to cache/4.pdf.
		args[2] = args[2].replace("idVersion-IGUAL-3", "idVersion-IGUAL-" + idVersion);
		// Index 6 gets the code, or a real null in place of the fixture's "null" text, and index 7
		// becomes "true" only when a code is given.
		args[6] = code;
		args[7] = String.valueOf(code != null);
		return new ParametersViewer(args);
	}

	private static ParametersViewer setUp(String path, String extension, boolean cache, String code, int idVersion) throws Exception {
		ParametersViewer parameters = parameters(path, extension, cache, code, idVersion);
		// The progress window stays hidden and the steps only go to the log.
		SetUpConversion.setUp(parameters, new PreProcessViewer(false));
		return parameters;
	}

	private static void failsToSetUp(ParametersViewer parameters) {
		try {
			SetUpConversion.setUp(parameters, new PreProcessViewer(false));
			// fail throws an AssertionError, which is not an Exception, so the empty catch below
			// does not swallow it.
			fail("the failure reaches the caller");
		} catch (Exception expected) {
		}
	}

	private static File document(ParametersViewer parameters) {
		return new File(Constant.TEMP_DIRECTORY + parameters.getDocumentName());
	}

	private static File cache(int idVersion) {
		return new File(fixture.folder, "cache/" + idVersion + ".pdf");
	}

	private static String text(File pdf) throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	private static int images(File pdf) throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			int count = 0;
			// Counts the XObjects on page 1. A Fixture PDF holds only text, so it has 0, and a
			// stamped page is expected to have 2.
			for (Object name : document.getPage(0).getResources().getXObjectNames()) {
				count++;
			}
			return count;
		}
	}

	@Test
	public void docxUnderAPdfNameIsRenamedConvertedUploadedAndStamped() throws Exception {
		ParametersViewer parameters = setUp("docs/informe.docx", "docx", true, "IN-014", 3);

		File pdf = document(parameters);
		assertTrue(Archivo.isPDF(pdf));
		assertTrue(text(pdf).contains("Informe de prueba"));
		assertFalse("the renamed original is deleted",
				new File(Constant.TEMP_DIRECTORY + parameters.getDocumentNameWithOutExtension() + "docx").exists());
		assertEquals("code and watermark stamped", 2, images(pdf));

		// Polls for up to 20 seconds (100 rounds of 200 ms) for the upload. The extra 500 ms gives
		// the file time to be fully written before it is read.
		for (int i = 0; i < 100 && !cache(3).exists(); i++) {
			Thread.sleep(200);
		}
		Thread.sleep(500);
		assertTrue("uploaded to the server's cache", Archivo.isPDF(cache(3)));
		// No images in the cached copy shows the upload holds the PDF from before stamping.
		assertEquals("the cache gets the PDF as converted", 0, images(cache(3)));
	}

	@Test
	public void xlsIsConvertedToPdf() throws Exception {
		ParametersViewer parameters = setUp("docs/tabla.xls", "xls", false, null, 4);
		assertTrue(text(document(parameters)).contains("Indicador"));
	}

	@Test
	public void pdfIsKeptAsItCame() throws Exception {
		File original = fixture.pdf("docs/manual.pdf", 2, PDRectangle.LETTER);
		ParametersViewer parameters = setUp("docs/manual.pdf", "pdf", true, null, 5);
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(document(parameters).toPath()));
		// Gives any upload a second to happen, so the absence below means no upload was made.
		Thread.sleep(1000);
		assertFalse(cache(5).exists());
	}

	@Test
	public void failedConversionUploadsNothing() throws Exception {
		String officeHome = Constant.ENV_VAR_OFFICE_HOME;
		// Points the office home at the fixture folder so the conversion fails. The static field
		// is restored in finally because other tests share it.
		Constant.ENV_VAR_OFFICE_HOME = fixture.folder.getAbsolutePath();
		try {
			ParametersViewer parameters = parameters("docs/informe.docx", "docx", false, "IN-014", 6);
			failsToSetUp(parameters);
			assertFalse(document(parameters).exists());
			Thread.sleep(1000);
			assertFalse(cache(6).exists());
		} finally {
			Constant.ENV_VAR_OFFICE_HOME = officeHome;
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void documentMissingOnTheServerIsAnError() throws Exception {
		setUp("docs/falta.pdf", "pdf", true, null, 9);
	}

	@Test(timeout = 60000)
	public void brokenPdfFailsToStampWithoutHangingAndIsKept() throws Exception {
		// The bytes begin like a PDF header but hold nothing else, and the 60-second timeout turns
		// a hang into a failure.
		Files.write(new File(fixture.folder, "docs/roto.pdf").toPath(), "%PDF-1.4 roto".getBytes());
		ParametersViewer parameters = parameters("docs/roto.pdf", "pdf", true, "RT-011", 11);
		failsToSetUp(parameters);
		// After the failed stamp, the downloaded file must still hold exactly the bytes the server
		// sent.
		assertEquals("%PDF-1.4 roto", new String(Files.readAllBytes(document(parameters).toPath())));
	}

	@Test
	public void stampsAPdfInAFolderNamedLikePdf() throws Exception {
		File pdf = fixture.pdf("unpdf/hoja.pdf", 1, PDRectangle.LETTER);
		// The folder name contains "pdf", and stamping is still expected to find and rewrite the
		// file in place.
		new PrintPDFInfo(pdf.getParent() + File.separator, true, "HJ-001", pdf.getAbsolutePath(), true).putInfoInPDF();
		assertEquals(2, images(pdf));
	}

	@Test
	public void renamingKeepsTheSourceWhenTheCopyFails() throws Exception {
		File source = fixture.pdf("docs/origen.pdf", 1, PDRectangle.LETTER);
		File nowhere = new File(fixture.folder, "no/existe.pdf");
		// The target's parent folder does not exist, so the copy fails. Both Archivo classes must
		// then report false and leave the source in place.
		assertFalse(Archivo.renameTo(source, nowhere));
		assertFalse(com.zennoza.qwebreader.convert.Archivo.renameTo(source, nowhere));
		assertTrue(source.exists());
	}

	@Test
	public void docPrintTurnsTheLetterPageForALandscapeXlsx() throws Exception {
		StringWriter log = new StringWriter();
		// Captures this class's log lines in memory so the command it builds can be checked.
		Logger.getLogger(DocPrintConvertImpl.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		try {
			DocPrintConvertImpl.saveToPdf(new File(fixture.folder, "docs/tabla.xlsx").getAbsolutePath());
		} catch (IOException noConverterHere) {
		}
		assertTrue(log.toString(), log.toString().contains("-f \"8.5x"));
	}
}
