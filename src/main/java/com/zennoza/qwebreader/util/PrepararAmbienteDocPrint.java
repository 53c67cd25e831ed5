package com.zennoza.qwebreader.util;

import java.awt.Desktop;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;

import org.apache.log4j.Logger;

/**
 *  Esta clase es la encargada de preparar el ambito para la correcta ejecución de
 *  DocPrint. En este determina configuraciones como son:
 *  -Carpeta donde se descargaran los archivos que necesita docPrint
 *  -Descargar los archivos necesarios para docPrint proveniente del servidor
 *  -Verificar si docPrint ha sido instalado, caso contrario lo descarga y abre su instalador
 *  
 *  Esta clase define como única publica un metodo llamado prepareEnviroment() el
 *  cual es el responsable de invocar a otros métodos privados encargados de forma 
 *  especifica de cada una de las tareas que se mencionan anteriormente.
 */
public final class PrepararAmbienteDocPrint {
	//Logging de la clase
	private static final Logger log= Logger.getLogger(PrepararAmbienteDocPrint.class);
	//Indica el directorio, dentro del servidor web, de los archivos de docPrint, sin considerar la última base de la ruta
	private static final String DOCPRINT_SERVER_FILES_DIR = "docPrintFiles" ; 
	//Indica la carpeta en la que se almacenan los archivos de docPrint para preparar el editor web en el ambiente correspondiente
	private static final String FILES_BASE_PATH = "C:" + File.separator + "qweb";
	//Indica el nombre de la impresora virtual que se usa para la impresion controlada
	private static final String DOCPRINT_PRINTER_NAME = "docPrint";
	//Nombre del archivo que realiza la instalación de docPrint
	private static final String DOC_PRINT_INSTALLER = "docprint_pro_setup.exe";
	//Arreglo de cadenas que contiene los nombres de los archivos qu se descargan del servidor
	//para que el programa pueda ejecutar
	private static final String[] FILES_TO_DOWNLOAD = {"cimage.dll","config.ini","doc2img.dll","doc2pdf.exe",
													   "doc2pdf_config.ini","docPrintCom.dll","dynapdf.dll",
													   "FocusDDEFixIt.exe","jawin.dll","option.ini","pdfstamp.dll",
													   "pdfutil.dll","reg.dll","soffice.bin","zlib.dll"
													   ,"_pdfxp.dll","_pdfxp64.dll"};
	//Bandera que indica si docPrint está instalado en el sistema operativo
	private static boolean isDocPrintInstalled = false;
	
	/**
	 * 
	 * @return Bandera que indica si docPrint esta instalado o no
	 */
	public static boolean isDocPrintInstalled(){
		return isDocPrintInstalled;
	}
	
	/**
	 * 
	 * @return boolean Verifica si docPrint está instalado en el sistema.
	 *         TRUE significa qué está instalado mientras que FALSE indica lo
	 *         contrario.
	 */
	private static boolean checkDocPrintInstalation(){
		boolean isInstalled = false;
		//Verifica que exista un docPrint dentro PrinterJob como un servicio de impresion
		PrintService[] service = PrinterJob.lookupPrintServices();
		for(int i=0; i<service.length; i++) {
			if(DOCPRINT_PRINTER_NAME.endsWith(service[i].getName())) {
				isInstalled = true;
				break;
			}
		}
		isDocPrintInstalled = isInstalled;
		return isInstalled;
	}
	
	/**
	 * Prepara el ambiente para poder usar docPrint
	 */
	public static void prepareEnviroment(String serverBasePath){
		//Crea la carpeta base que es necesaria para descargar los archivos desde el servidor
		new File(FILES_BASE_PATH).mkdirs();
		//Verifica si DocPrint está instalado 
		if(!checkDocPrintInstalation()){
			//Caso contrario lo descarga del servidor y abre su instalador
			try {
				DocumentUtil.getDocumentFromUrl(FILES_BASE_PATH + File.separator + DOC_PRINT_INSTALLER,
						serverBasePath + "/" + DOCPRINT_SERVER_FILES_DIR + "/" +  DOC_PRINT_INSTALLER);
				Desktop desktop = java.awt.Desktop.getDesktop();
				desktop.open(new File(FILES_BASE_PATH + File.separator + DOC_PRINT_INSTALLER));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//Descarga los archivos que aun no existen localmente
		for(String fileName: FILES_TO_DOWNLOAD) {
    		try {
    			if(!(new File(FILES_BASE_PATH + File.separator + fileName).exists()))
    				DocumentUtil.getDocumentFromUrl(FILES_BASE_PATH + File.separator + fileName,
    												serverBasePath + "/" + DOCPRINT_SERVER_FILES_DIR + "/" + fileName);
    		} catch (Exception e) {
    			log.error("Error: " + e.getLocalizedMessage(),e);
    		}
    	}
	}
	
}
