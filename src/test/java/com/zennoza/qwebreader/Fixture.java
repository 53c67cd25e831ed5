/*
 * Test helpers. Each Fixture owns a fresh temp folder served over HTTP by DocumentServer, and
 * url() points the reader at it. args builds the reader's argument array for a path. pdf writes
 * small PDFBox documents into the served folder. viewer finds the showing reader window. answer
 * clicks a dialog button from a background thread and reports the dialog's message. Tests create
 * files in folder before starting the reader, since it fetches them through the server.
 */
package com.zennoza.qwebreader;

import com.sun.net.httpserver.HttpServer;
import com.zennoza.qwebreader.gui.PDFViewer;

import docserver.DocumentServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** Test helpers: the server stand-in on a folder of its own, PDFs made here, and dialogs answered. */
public final class Fixture {
	public final File folder;
	public final HttpServer server;

	public Fixture() throws Exception {
		folder = Files.createTempDirectory("server").toFile();
		server = DocumentServer.start(folder, 0);
	}

	public String url() {
		// Reads the port back from the running server, so tests never depend on a fixed port.
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The nine arguments the server starts the reader with, for a document of idVersion 3. */
	public String[] args(String path, String extension, boolean cache, boolean forFiles) {
		// Index 2 is the path followed by the document's parameters (idDocument 12, idVersion 3,
		// numberCopies 2, username u1, f1 42). Indexes 3, 4 and 8 take extension, cache and
		// forFiles. Other tests rewrite pieces of index 2 with String.replace and overwrite
		// indexes 6 and 7, so this spelling and these positions must stay as they are.
		return new String[] { "9", url(), path + "-SIGNO-idDocument-IGUAL-12-AMPER-idVersion-IGUAL-3"
				+ "-AMPER-numberCopies-IGUAL-2-AMPER-controlada-IGUAL-true-AMPER-username-IGUAL-u1-AMPER-f1-IGUAL-42",
				extension, String.valueOf(cache), "false", "null", "false", String.valueOf(forFiles) };
	}

	/** A PDF whose page N shows "Pagina N". */
	public File pdf(String path, int pages, PDRectangle size) throws Exception {
		File file = new File(folder, path);
		// Paths may name subfolders such as "docs/" or "tmp/u1/...", so they are created first.
		file.getParentFile().mkdirs();
		try (PDDocument document = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(size);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					// The text starts 72 points from the left and 100 points below the top edge,
					// e.g. y 692 on a Letter page 792 high.
					content.newLineAtOffset(72, size.getHeight() - 100);
					content.showText("Pagina " + i);
					content.endText();
				}
			}
			// Saving overwrites any earlier file at the same path, which tests rely on when they
			// rebuild a document.
			document.save(file);
		}
		return file;
	}

	public static PDFViewer viewer() {
		// Returns the first showing PDFViewer in Frame.getFrames order; when several readers are
		// open, which one that is depends on that order.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof PDFViewer && frame.isShowing()) {
				return (PDFViewer) frame;
			}
		}
		throw new AssertionError("No reader window");
	}

	/** Clicks the button so named in the next dialog that shows it; completes with the dialog's message. */
	public static CompletableFuture<String> answer(String button) {
		// Runs on the common pool and polls for up to 60 seconds. It completes with null if no
		// dialog with that button appears.
		return CompletableFuture.supplyAsync(() -> {
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					AbstractButton found = window instanceof JDialog && window.isShowing()
							? find(((JDialog) window).getContentPane(), button) : null;
					if (found != null) {
						// Looked up before the click, while the button is still inside the dialog.
						JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, found);
						// The click is handed to the event thread. The loop below then waits for
						// the dialog to close, so a following answer call cannot find the same
						// dialog again.
						SwingUtilities.invokeLater(found::doClick);
						while (window.isShowing()) {
							sleep(50);
						}
						// A JOptionPane reports its message; any other dialog, such as a print
						// dialog, reports its title.
						return pane == null ? ((JDialog) window).getTitle() : String.valueOf(pane.getMessage());
					}
				}
				sleep(100);
			}
			return null;
		});
	}

	private static AbstractButton find(Container container, String text) {
		for (Component component : container.getComponents()) {
			// Matches on exact button text and otherwise recurses into containers. Only a showing
			// button is returned, so a hidden match is skipped and the search goes on to later
			// components.
			AbstractButton found = component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
					? (AbstractButton) component
					: component instanceof Container ? find((Container) component, text) : null;
			if (found != null && found.isShowing()) {
				return found;
			}
		}
		return null;
	}

	public static String get(CompletableFuture<String> message) throws Exception {
		// Throws TimeoutException after 60 seconds. A null from an unanswered dialog passes
		// through as null.
		return message.get(60, TimeUnit.SECONDS);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
