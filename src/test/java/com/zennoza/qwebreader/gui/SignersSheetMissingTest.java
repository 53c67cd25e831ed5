/*
 * Checks that asking for the signers sheet when this fixture's server holds none shows the
 * not-found message and leaves the document view as it was. The test expects total 3, page 2, the
 * signers button enabled and the document button disabled.
 */
package com.zennoza.qwebreader.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennoza.qwebreader.Fixture;
import com.zennoza.qwebreader.gui.listener.ToolBarListener;

import java.util.concurrent.CompletableFuture;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

/** Its own class: the signers sheet is fetched once a run (a JVM). */
public class SignersSheetMissingTest {

	@Test
	public void withoutASheetOnTheServerTheDocumentStays() throws Exception {
		Fixture fixture = new Fixture();
		fixture.pdf("docs/manual.pdf", 3, PDRectangle.LETTER);
		PDFViewer viewer = ViewerTest.open(fixture.args("docs/manual.pdf", "pdf", true, false));
		// Moves to page 2 first, so the assertion shows the current page is kept rather than
		// reset.
		ViewerTest.click(viewer, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);

		CompletableFuture<String> message = Fixture.answer("OK");
		ViewerTest.click(viewer, ToolBarListener.ACTION_COMMAND_HOJA_FIRMANTES);
		assertEquals("La pagina de firmantes no fue encontrada", Fixture.get(message));
		assertEquals("3", viewer.getTotal().getText());
		assertEquals(2, viewer.getNumeroPaginaValue());
		assertTrue(viewer.getBtnSigner().isEnabled());
		assertFalse(viewer.getBtnDoc().isEnabled());
	}
}
