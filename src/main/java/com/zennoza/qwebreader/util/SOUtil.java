/*
 * Reads the OS name once, when the class loads, to choose a base directory: C:\qweb\ on Windows,
 * otherwise the JVM temp directory. Either way the path returned always ends with a separator.
 */
package com.zennoza.qwebreader.util;

import java.io.File;

public class SOUtil {
	private static boolean isWindowsSO = false; 
	static {
		isWindowsSO = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1;
	}
	
	private SOUtil() {
	}
	
	public static boolean isWindowsSO() {
		return isWindowsSO;
	}
	
	public static String getBaseDir() {
		if (isWindowsSO) {
			return "C:" + File.separator + "qweb" + File.separator;
		}
		else {
			if (!System.getProperty("java.io.tmpdir").endsWith(File.separator)){
				return System.getProperty("java.io.tmpdir") + File.separator;
			} else {
				return System.getProperty("java.io.tmpdir");
			}
		}
	}
	
}
