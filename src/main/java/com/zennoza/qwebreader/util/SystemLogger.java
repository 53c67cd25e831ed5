/*
 * Points log4j's root logger at INFO, with console output and a qwebreader.log file inside the
 * given directory, both using the same timestamped pattern.
 */
package com.zennoza.qwebreader.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Configura log4j: la salida va a la consola y al archivo qwebreader.log del directorio dado.
 */
public final class SystemLogger {

	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%c{1}] %m%n";

	private SystemLogger() {
	}

	public static void init(String directory) {
		// The directory is created first so the file appender can open its file. It must end with
		// a separator, because the file name is appended by plain concatenation.
		new File(directory).mkdirs();
		Logger root = Logger.getRootLogger();
		// Clearing existing appenders makes a second init replace the outputs rather than print
		// every line twice.
		root.removeAllAppenders();
		root.setLevel(Level.INFO);
		root.addAppender(new ConsoleAppender(new PatternLayout(PATTERN)));
		try {
			root.addAppender(new FileAppender(new PatternLayout(PATTERN), directory + "qwebreader.log"));
		} catch (IOException e) {
			// If the file cannot be opened, logging goes on to the console only.
			root.error("No se puede escribir el log en " + directory, e);
		}
	}
}
