/*
 * Runs PreMain.main end to end against a fixture server holding a three-page PDF, then checks the
 * reader window it opens. The checks are the title, a total of 3, page 1 with an image, the
 * document button disabled, and the removal of a qpdf*.jnlp file from the working directory.
 */
package com.zennoza.qwebreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zennoza.qwebreader.gui.PDFViewer;
import com.zennoza.qwebreader.util.Constant;

import java.io.File;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

public class MainTest {

	@Test
	public void startShowsTheServersPdfAtPageOne() throws Exception {
		Fixture fixture = new Fixture();
		fixture.pdf("docs/manual.pdf", 3, PDRectangle.LETTER);
		// Created in the current working directory, which is where start-up is expected to look
		// for it.
		File jnlp = new File("qpdf123.jnlp");
		jnlp.createNewFile();

		PreMain.main(fixture.args("docs/manual.pdf", "pdf", true, false));

		PDFViewer viewer = Fixture.viewer();
		assertEquals(Constant.VISOR_TITLE, viewer.getTitle());
		assertEquals("3", viewer.getTotal().getText());
		assertEquals(1, viewer.getNumeroPaginaValue());
		assertNotNull(viewer.getPagina().getIcon());
		assertFalse(viewer.getBtnDoc().isEnabled());
		assertFalse("qpdf*.jnlp is deleted at start", jnlp.exists());
	}
}
