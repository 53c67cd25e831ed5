/*
 * Checks that prepareEnviroment, given the fixture's URL, leaves each file written under the
 * fixture folder's docPrintFiles in the local qweb folder with identical bytes.
 */
package com.zennoza.qwebreader.util;

import static org.junit.Assert.assertArrayEquals;

import com.zennoza.qwebreader.Fixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PrepararAmbienteDocPrintTest {

	@Test
	public void downloadsTheDocPrintFilesAndTheInstallerFromTheServer() throws Exception {
		Fixture fixture = new Fixture();
		File local = new File("C:" + File.separator + "qweb");
		String[] names = { "doc2pdf.exe", "config.ini", "zlib.dll", "docprint_pro_setup.exe" };
		for (String name : names) {
			File served = new File(fixture.folder, "docPrintFiles/" + name);
			served.getParentFile().mkdirs();
			// Each file holds its own name, so any mix-up between files fails the comparison.
			Files.write(served.toPath(), name.getBytes());
			// Removing an earlier local copy means leftovers from a previous run cannot pass the
			// test.
			new File(local, name).delete();
		}

		PrepararAmbienteDocPrint.prepareEnviroment(fixture.url());

		for (String name : names) {
			assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(local, name).toPath()));
		}
	}
}
