/*
 * Holds application-wide constants: working and temporary directory paths, output file extensions,
 * the resource folder, toolbar icons and integer codes for OpenOffice document kinds. Every static
 * field is computed when the class is first loaded. At that point SOUtil.getBaseDir() runs and
 * every icon resource is looked up. A missing image makes getResource return null, which ImageIcon
 * rejects, and that makes class initialization fail.
 */
package com.zennoza.qwebreader.util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Constant {
	
	public static final String SYSTEM_PROPERTY_READER_LIBS = "jnlp.readerLibs";
	public static final String READER_LIBS_SERVER_DIR = "editorPorInternet";
	public static final String VERSION_FILE_NAME = "version.txt";
	/**
	 * Later paths append to WORK_DIRECTORY without adding a separator, so they are well-formed
	 * only if getBaseDir() returns a path that ends with one.
	 */
	public static final String WORK_DIRECTORY = SOUtil.getBaseDir();
	public static final String TEMP_DIRECTORY = WORK_DIRECTORY + "tmp" + File.separator;
	/**
	 * The libraries directory is named after the property key itself, giving
	 * "<base>jnlp.readerLibs" plus a separator.
	 */
	public static final String READER_LIBS_DIRECTORY = WORK_DIRECTORY + SYSTEM_PROPERTY_READER_LIBS + File.separator;
	public static final String VISOR_TITLE = "QwebReader";
	public static final String DOCTYPE_EXT_OUT = "pdf";
	public static final String IMAGE_EXT_OUT = "jpg";
	public static final String EXPEDIENTE_PIECES_NAMES = "expedientePiecesNames";
	public static final String RESOURCES_FOLDER = "/resources/";
	
	/**
	 * These two fields are not final, and the home value is read once at class load; System.getenv
	 * returns null when OFFICE_HOME is not set.
	 */
	public static String ENV_VAR_OFFICE_HOME_NAME = "OFFICE_HOME";
	public static String ENV_VAR_OFFICE_HOME = System.getenv(ENV_VAR_OFFICE_HOME_NAME); 
	
    public static final Icon icoPrint   = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "printer.png"));
    public static final Icon icoDoc     = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "documento.png"));
    public static final Icon icoPencil  = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "pencil.png"));
    public static final Icon icoArrowUp = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "arrow_up.png"));
    public static final Icon icoArrowDown = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "arrow_down.png"));
    
    public static final Icon icoCopy    = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "page_copy.png"));
    
    public static final Icon icoFullPage = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "full_page.png"));
    public static final Icon icoWidthPage = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "width_page.png"));
    public static final Icon icoZoomInPage = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "zoom_in.png"));
    public static final Icon icoZoomOutPage = new ImageIcon(Constant.class.getResource(RESOURCES_FOLDER + "zoom_out.png"));
    
    /**
     * These are consecutive integer codes, from 0 to 5, that identify OpenOffice application
     * kinds.
     */
    public final static int OO_WRITER = 0;
    public final static int OO_CALC = 1;
    public final static int OO_IMPRESS = 2;
    public final static int OO_DRAW = 3;
    public final static int OO_MATH = 4;
    public final static int OO_CHART = 5;    
	
	/**
	 * Evita la instanciacion
	 * 
	 */
	private Constant(){}
	
    /**
     * Diagnostic entry point that prints OFFICE_HOME, read once through the constant name and once
     * through the literal, then exits the JVM. Loading the class here also loads every icon.
     */
    public static void main(String args[]){
        System.out.println("variable");
        System.out.println(System.getenv(ENV_VAR_OFFICE_HOME_NAME));
        System.out.println(System.getenv("OFFICE_HOME"));
        System.out.println("fin...");
        System.exit(0);
    }	
}
