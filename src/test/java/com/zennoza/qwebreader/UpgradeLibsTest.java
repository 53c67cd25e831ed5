/*
 * Checks that starting the reader fetches each jar named in the reader-libs system property from
 * the server's editorPorInternet folder into Constant.READER_LIBS_DIRECTORY, and that the window
 * still opens afterwards.
 */
package com.zennoza.qwebreader;

import static org.junit.Assert.assertArrayEquals;

import com.zennoza.qwebreader.util.Constant;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

public class UpgradeLibsTest {

	@Test
	public void startFetchesTheNamedLibrariesFromTheServer() throws Exception {
		Fixture fixture = new Fixture();
		fixture.pdf("docs/manual.pdf", 1, PDRectangle.LETTER);
		File served = new File(fixture.folder, "editorPorInternet");
		served.mkdirs();
		for (String jar : new String[] { "uno.jar", "dos.jar" }) {
			// Each jar's bytes are its own name, so the comparison below tells the two copies
			// apart.
			Files.write(new File(served, jar).toPath(), jar.getBytes());
			// Removes any copy left by an earlier run, so the assertion only passes on files
			// written by this start.
			new File(Constant.READER_LIBS_DIRECTORY, jar).delete();
		}
		// The property is set for the whole JVM and stays set for any test that runs later.
		System.setProperty(Constant.SYSTEM_PROPERTY_READER_LIBS, "uno.jar,dos.jar");

		PreMain.main(fixture.args("docs/manual.pdf", "pdf", true, false));

		for (String jar : new String[] { "uno.jar", "dos.jar" }) {
			assertArrayEquals(jar.getBytes(), Files.readAllBytes(new File(Constant.READER_LIBS_DIRECTORY, jar).toPath()));
		}
		Fixture.viewer();
	}
}
