/*
 * Copies the content at a URL into a local file. getDocumentFromUrl wraps the copy with start and
 * end log messages. getDocumentFromUrlNoLog does the copy without any logging.
 */
package com.zennoza.qwebreader.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public final class DocumentUtil {

	/**
	 * This logger stays null until the first call to getDocumentFromUrl creates it.
	 */
	private static Logger log = null;

	/**
	 * Copies the URL content to fileDestName in 1 KB reads. On an error the possibly partial file
	 * is marked for deletion when the JVM exits and the error is rethrown.
	 */
	public static void getDocumentFromUrlNoLog(String fileDestName,
			String urlSourceString) throws MalformedURLException, IOException {
		BufferedInputStream in = null;
		BufferedOutputStream bos = null;
		try {
			in = new BufferedInputStream(new URL(urlSourceString).openStream());
			bos = new BufferedOutputStream(new FileOutputStream(fileDestName));
			byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data, 0, 1024)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
		} catch (Exception e) {
			new File(fileDestName).deleteOnExit();
			// Rethrowing the caught Exception compiles because the try body can only throw the two
			// declared checked types.
			throw e;
		} finally {
			// Each close has its own try, so a stream that was never opened (still null) or a
			// failing close does not skip the other close.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
	}

	public static void getDocumentFromUrl(String fileDestName,
			String urlSourceString) throws MalformedURLException, IOException {
		if(log == null)
			log = Logger.getLogger(DocumentUtil.class);
		
		log.info("Obteniendo url: '"+urlSourceString+"'. Para almacenarlo en "+fileDestName);
		DocumentUtil.getDocumentFromUrlNoLog(fileDestName, urlSourceString);
		log.info("Obtenido url: '"+urlSourceString+"'. Y almacenado en "+fileDestName);
	}
}
