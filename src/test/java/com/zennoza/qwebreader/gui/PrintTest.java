/*
 * Prints through the reader's print dialogs. Output is collected from the ~/PDF folder, and the
 * server's impresiones.txt shows which prints were reported. Dialog answers are futures started
 * before the click, so they are already polling when the dialogs appear. Because the output folder
 * outlives each test, new jobs are found by comparing against a listing taken beforehand.
 */
package com.zennoza.qwebreader.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennoza.qwebreader.Fixture;
import com.zennoza.qwebreader.gui.listener.ToolBarListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Test;

/** Prints to the CUPS-PDF queue, whose jobs become PDF files in ~/PDF. */
public class PrintTest {
	private static final File QUEUE_OUTPUT = new File(System.getProperty("user.home"), "PDF");
	private static Fixture fixture;

	@BeforeClass
	public static void server() throws Exception {
		fixture = new Fixture();
		fixture.pdf("docs/manual.pdf", 3, PDRectangle.LETTER);
		fixture.pdf("tmp/pag9_12_3.pdf", 1, PDRectangle.LETTER);
	}

	private static List<File> printed() {
		File[] files = QUEUE_OUTPUT.listFiles();
		// A missing output folder counts as no printed files.
		return files == null ? Arrays.asList() : Arrays.asList(files);
	}

	/** The queue's files, once it holds the given count or after a minute. */
	private static List<File> printed(int count) throws Exception {
		// Waits up to 60 seconds (300 rounds of 200 ms) and returns whatever is there even if the
		// count is not reached.
		for (int i = 0; i < 300 && printed().size() < count; i++) {
			Thread.sleep(200);
		}
		return printed();
	}

	private static List<String> updates() throws Exception {
		File record = new File(fixture.folder, "impresiones.txt");
		// One line per print update the server received; a missing file means none yet.
		return record.exists() ? Files.readAllLines(record.toPath()) : Arrays.asList();
	}

	/** Clicks print, answering the confirmation and then, unless it was cancelled, the print dialog. */
	private static String print(PDFViewer viewer, String confirm, String dialog) throws Exception {
		CompletableFuture<String> message = Fixture.answer(confirm);
		// The print-dialog answer only starts searching after the confirmation has been answered
		// and closed, so the two never act on the same dialog.
		CompletableFuture<String> printDialog = dialog == null ? null : message.thenCompose(m -> Fixture.answer(dialog));
		ViewerTest.click(viewer, ToolBarListener.ACTION_COMMAND_IMPRIMIR);
		if (printDialog != null) {
			// Waits for the print dialog first, then returns the confirmation's message.
			Fixture.get(printDialog);
		}
		return Fixture.get(message);
	}

	@Test
	public void printsTheAllowedCopiesAndTellsTheServer() throws Exception {
		List<File> before = printed();
		PDFViewer viewer = ViewerTest.open(fixture.args("docs/manual.pdf", "pdf", true, false));
		// The 2 in the message comes from numberCopies 2 in Fixture.args.
		assertEquals("Usted solo esta autorizado para imprimir 2 copia(s) de este documento.", print(viewer, "OK", "Print"));

		// Keeps only files that appeared during this test; each copy must hold all 3 pages.
		List<File> copies = printed(before.size() + 2).stream().filter(f -> !before.contains(f)).collect(Collectors.toList());
		assertEquals(2, copies.size());
		for (File copy : copies) {
			try (PDDocument document = Loader.loadPDF(copy)) {
				assertEquals(3, document.getNumberOfPages());
			}
		}
		// Exactly one update is expected; idPerson 9 matches the fixture's first argument.
		assertEquals(Arrays.asList("idDocument=12&idVersion=3&idPerson=9"), updates());
	}

	@Test
	public void cancellingPrintsNothingAndTellsNothing() throws Exception {
		int records = updates().size();
		List<File> before = printed();
		PDFViewer viewer = ViewerTest.open(fixture.args("docs/manual.pdf", "pdf", true, false));
		// Cancelling at the confirmation must leave printing available again.
		print(viewer, "Cancel", null);
		assertTrue(viewer.getBtnPrint().isEnabled());
		print(viewer, "OK", "Cancel");
		PDFViewer withSigners = ViewerTest.open(fixture.args("docs/manual.pdf", "pdf", true, false));
		// Covers the cancel path with the printer-signer flag on as well.
		withSigners.getParameters().setPrinterSigner(true);
		print(withSigners, "OK", "Cancel");
		// Allows late jobs to reach the folder before checking nothing new appeared.
		Thread.sleep(3000);
		assertEquals(before, printed());
		assertEquals(records, updates().size());
	}

	@Test
	public void signersSheetAlonePrintsWithoutTellingTheServer() throws Exception {
		int records = updates().size();
		List<File> before = printed();
		PDFViewer viewer = ViewerTest.open(fixture.args("docs/manual.pdf", "pdf", true, false));
		// Switches to the signers sheet first; two copies still print, but no update is sent.
		ViewerTest.click(viewer, ToolBarListener.ACTION_COMMAND_HOJA_FIRMANTES);
		print(viewer, "OK", "Print");
		assertEquals(before.size() + 2, printed(before.size() + 2).size());
		assertEquals(records, updates().size());
	}

	@Test
	public void nonNumericCopiesIsAPrintError() throws Exception {
		String[] args = fixture.args("docs/manual.pdf", "pdf", true, false);
		// Makes the copy count non-numeric.
		args[2] = args[2].replace("numberCopies-IGUAL-2", "numberCopies-IGUAL-dos");
		PDFViewer viewer = ViewerTest.open(args);
		// The first OK answers the confirmation and the second answers the error dialog that
		// follows; the future completes with the second message.
		CompletableFuture<String> error = Fixture.answer("OK").thenCompose(m -> Fixture.answer("OK"));
		ViewerTest.click(viewer, ToolBarListener.ACTION_COMMAND_IMPRIMIR);
		assertTrue(Fixture.get(error).startsWith("Error en la impresion"));
	}
}
