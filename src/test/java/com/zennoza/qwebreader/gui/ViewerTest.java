/*
 * Drives the viewer through its toolbar against a fixture server holding portrait and landscape
 * PDFs, a two-page signers sheet, and an expediente with its cover. It checks navigation, page
 * sizing and zoom, switching between document and signers sheet, copying page text, and temp-file
 * cleanup. open assembles the reader from the fixture's arguments, and click finds a toolbar
 * button by its action command.
 */
package com.zennoza.qwebreader.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennoza.qwebreader.Fixture;
import com.zennoza.qwebreader.Main;
import com.zennoza.qwebreader.document.SetUpConversion;
import com.zennoza.qwebreader.gui.listener.ToolBarListener;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.ParametersViewer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Test;

public class ViewerTest {
	private static Fixture fixture;

	@BeforeClass
	public static void server() throws Exception {
		fixture = new Fixture();
		fixture.pdf("docs/manual.pdf", 3, PDRectangle.LETTER);
		fixture.pdf("docs/plano.pdf", 1, new PDRectangle(792, 612));
		// Its name carries 9, 12 and 3, the person number and the document and version numbers
		// that Fixture.args sends.
		fixture.pdf("tmp/pag9_12_3.pdf", 2, PDRectangle.LETTER);
		// The path carries u1 and 42, the username and f1 values from Fixture.args.
		fixture.pdf("tmp/u1/expediente42/expediente42.pdf", 4, PDRectangle.LETTER);
		fixture.pdf("tmp/u1/expediente42/Portada42.pdf", 1, PDRectangle.LETTER);
	}

	/** The reader as Main joins it: set up from the server, then the window on page 1. */
	static PDFViewer open(String[] args) throws Exception {
		ParametersViewer parameters = new ParametersViewer(args);
		SetUpConversion.setUp(parameters, new PreProcessViewer(false));
		PDFViewer viewer = new PDFViewer(parameters);
		viewer.showPage(1);
		return viewer;
	}

	static void click(PDFViewer viewer, String command) {
		// Searches the toolbar, which is the print button's parent. doClick runs the listener on
		// the calling thread before returning.
		for (java.awt.Component c : viewer.getBtnPrint().getParent().getComponents()) {
			if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
				((AbstractButton) c).doClick();
				return;
			}
		}
		// A missing command fails the test with the command as its message.
		throw new AssertionError(command);
	}

	private static JTextField pageField(PDFViewer viewer) {
		// Index 5 follows from the order PDFViewer adds toolbar components.
		return (JTextField) viewer.getBtnPrint().getParent().getComponent(5);
	}

	private static String typePage(PDFViewer viewer, String text) throws Exception {
		// The answer is started before posting, because the listener may open its message dialog
		// at once.
		CompletableFuture<String> message = Fixture.answer("OK");
		JTextField field = pageField(viewer);
		field.setText(text);
		field.postActionEvent();
		return Fixture.get(message);
	}

	@Test
	public void navigatesPagesByButtonsAndPageField() throws Exception {
		PDFViewer viewer = open(fixture.args("docs/manual.pdf", "pdf", true, false));
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_ANTERIOR);
		assertEquals("nothing before page 1", 1, viewer.getNumeroPaginaValue());
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		assertEquals(3, viewer.getNumeroPaginaValue());
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		assertEquals("nothing after the last page", 3, viewer.getNumeroPaginaValue());
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_ANTERIOR);
		assertEquals(2, viewer.getNumeroPaginaValue());

		JTextField field = pageField(viewer);
		field.setText("1");
		field.postActionEvent();
		assertEquals(1, viewer.getNumeroPaginaValue());
		// Non-numeric input shows a message and puts the field back to the current page.
		assertTrue(typePage(viewer, "abc").startsWith("Por favor, ingrese un n"));
		assertEquals("1", field.getText());
		// Page 7 is beyond the 3 pages, so it is refused and both the field and the value stay at
		// 1.
		assertTrue(typePage(viewer, "7").endsWith("no se encuentra en el documento"));
		assertEquals("1", field.getText());
		assertEquals(1, viewer.getNumeroPaginaValue());
	}

	@Test
	public void fullPageFitAndZoomSizeThePage() throws Exception {
		PDFViewer viewer = open(fixture.args("docs/manual.pdf", "pdf", true, false));
		assertEquals("full page takes the window's width", viewer.getWidth(), icon(viewer).getIconWidth());
		click(viewer, ToolBarListener.ACTION_COMMAND_VER_PAGINA_AJUSTADA_PANTALLA);
		assertEquals("fit keeps the page's own size", 935, icon(viewer).getIconWidth());
		click(viewer, ToolBarListener.ACTION_COMMAND_ZOOM_IN_PANTALLA);
		// Zooming in widens the image by 200 pixels.
		assertEquals(viewer.getWidth() + 200, icon(viewer).getIconWidth());
		for (int i = 0; i < 8; i++) {
			click(viewer, ToolBarListener.ACTION_COMMAND_ZOOM_OUT_PANTALLA);
		}
		// For a 1000-wide window, zoom in reaches 1200, then eight zoom outs give 1000, 800, 600,
		// 400, 200 and stop there. That matches (1000 - 1) % 200 + 1 = 200.
		assertEquals("shrinking stops before the width reaches 0", (viewer.getWidth() - 1) % 200 + 1, icon(viewer).getIconWidth());
		click(viewer, ToolBarListener.ACTION_COMMAND_VER_PAGINA_TAMANO_COMPLETO);
		assertEquals(viewer.getWidth(), icon(viewer).getIconWidth());
	}

	@Test
	public void landscapePageKeepsItsProportionsInFullPage() throws Exception {
		PDFViewer viewer = open(fixture.args("docs/plano.pdf", "pdf", true, false));
		viewer.setSize(1400, 900);
		click(viewer, ToolBarListener.ACTION_COMMAND_VER_PAGINA_TAMANO_COMPLETO);
		assertEquals(1400, icon(viewer).getIconWidth());
		// Height follows the page's 792 by 612 proportions: 1400 * 612 / 792 = 1081, and after
		// zoom 1600 * 612 / 792 = 1236, each within 2 pixels.
		assertEquals(1400 * 612 / 792, icon(viewer).getIconHeight(), 2);
		click(viewer, ToolBarListener.ACTION_COMMAND_ZOOM_IN_PANTALLA);
		assertEquals(1600 * 612 / 792, icon(viewer).getIconHeight(), 2);
	}

	@Test
	public void signersSheetAndBackToTheDocument() throws Exception {
		PDFViewer viewer = open(fixture.args("docs/manual.pdf", "pdf", true, false));
		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		click(viewer, ToolBarListener.ACTION_COMMAND_HOJA_FIRMANTES);
		// The sheet has 2 pages and opens at page 1.
		assertEquals("2", viewer.getTotal().getText());
		assertEquals(1, viewer.getNumeroPaginaValue());
		assertFalse(viewer.getBtnSigner().isEnabled());
		assertTrue(viewer.getBtnDoc().isEnabled());
		assertEquals("Pagina 1", copyPageText(viewer));

		click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		click(viewer, ToolBarListener.ACTION_COMMAND_VER_DOCUMENTO);
		assertEquals("3", viewer.getTotal().getText());
		// Page 2 here is both the document page left earlier and the sheet page last shown.
		assertEquals(2, viewer.getNumeroPaginaValue());
		assertTrue(viewer.getBtnSigner().isEnabled());
		assertFalse(viewer.getBtnDoc().isEnabled());
		assertEquals("Pagina 2", copyPageText(viewer));
	}

	private static String copyPageText(PDFViewer viewer) throws Exception {
		CompletableFuture<String> message = Fixture.answer("OK");
		click(viewer, ToolBarListener.ACTION_COMMAND_COPIAR_CONTENIDO);
		// The clipboard is read only after the confirmation dialog has been answered.
		assertTrue(Fixture.get(message).endsWith("se copi\ufffd en el portapapeles."));
		return ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).trim();
	}

	@Test
	public void expedienteShowsTheFileAndItsCover() throws Exception {
		// forFiles true with path "expediente" selects the expediente and its cover under
		// tmp/u1/expediente42.
		PDFViewer viewer = open(fixture.args("expediente", "pdf", true, true));
		assertEquals("4", viewer.getTotal().getText());
		click(viewer, ToolBarListener.ACTION_COMMAND_HOJA_FIRMANTES);
		assertEquals("1", viewer.getTotal().getText());
		assertFalse(viewer.getBtnSigner().isEnabled());
	}

	@Test
	public void cleanUpDeletesOnlyThisRunsFiles() throws Exception {
		ParametersViewer parameters = new ParametersViewer(fixture.args("docs/manual.pdf", "pdf", true, false));
		// Built the way the test expects the reader to name a page image for this document, so
		// cleanup should treat it as belonging to this run.
		File mine = new File(Constant.TEMP_DIRECTORY, "page1_" + parameters.getDocumentNameWithOutExtension() + "png");
		// An unrelated name that cleanup must leave alone.
		File other = new File(Constant.TEMP_DIRECTORY, "f000_1.pdf");
		mine.createNewFile();
		other.createNewFile();
		Main.deleteRelatedFiles(parameters);
		assertFalse(mine.exists());
		assertTrue(other.exists());
	}

	private static Icon icon(PDFViewer viewer) {
		return viewer.getPagina().getIcon();
	}
}
