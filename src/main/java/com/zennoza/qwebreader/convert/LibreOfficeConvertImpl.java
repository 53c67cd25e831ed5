package com.zennoza.qwebreader.convert;

import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.ParametersViewer;
import com.zennoza.qwebreader.util.SOUtil;
import com.sun.star.beans.PropertyValue;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import ooo.connector.BootstrapSocketConnector;
import ooo.connector.server.OOoServer;

import org.apache.log4j.Logger;

/**
 * Conversion de archivos usando libreoffice u OpenOffice Lo logico es no
 * cambiar esta clase
 * 
 */
public final class LibreOfficeConvertImpl {

	/**
	 * Saber si aparecio previamente el proceso de libreoffice u openOffice
	 */
	private static boolean wasRunning  = false;
	/**
	 * Process image names checked in this order; the Windows startup check stops at the first one
	 * found running.
	 */
	private static String[] SOFFICE_COMMAND = { "soffice.bin", "soffice.exe" };
	/**
	 * Comando para consultar el pid de soffice en windows
	 */
	private static final String TASKLIST_WINDOWS = "tasklist /FI \"IMAGENAME eq {0}\" /NH /FO \"CSV\"";

	/**
	 * Crea un arreglo de PropertyValues
	 * 
	 * @param cName
	 *            nombres como arreglo de cadenas de caracteres
	 * @param uValue
	 *            valores como objetos
	 * @return arreglo de PropertyValue [] para usar con openOffice
	 */
	private static PropertyValue[] MakePropertyValue(String[] cName, Object[] uValue) {
		// cName and uValue are parallel arrays, so uValue must be at least as long as cName. A
		// null name or value leaves that PropertyValue field at its default.
		PropertyValue[] oPropertyValue = new PropertyValue[cName.length];
		for (int i = 0; i < cName.length; i++) {
			oPropertyValue[i] = new PropertyValue();
			if (cName[i] != null) {
				oPropertyValue[i].Name = cName[i];
			}
			if (uValue[i] != null) {
				oPropertyValue[i].Value = uValue[i];
			}
		}
		return oPropertyValue;
	}// MakePropertyValue

	private final static Logger log = Logger.getLogger(LibreOfficeConvertImpl.class);
	private static XComponentLoader xCompLoader = null;

	private static String toUrlFile(String file) {		
		//No usamos File.separator por que sustituimos por el slash (/) de cualquier modo
		return "file:///".concat(file).replace('\\', '/');
	}

	/**
	 * Saber su esta contenido en una cadena
	 * 
	 * @param pobjTokens
	 *            delimitadas por comas
	 * @return si el valor se encuentra
	 */
	private static boolean equalsAnyOf(String[] pobjTokens, String pstrValue) {
		// Null or empty values never match. Only the value is lowercased, so the tokens must
		// already be lowercase: "DOC" matches "doc".
		if (pstrValue == null || pstrValue.length() == 0)
			return false;

		for (int i = 0; i < pobjTokens.length; ++i) {
			if (pstrValue.toLowerCase().equals(pobjTokens[i]))
				return true;
		}

		return false;
	}

	/**
	 * Unknown types fall back to the writer filter. getDocumentType only returns 0 to 3, so the
	 * math filter is not reached from this class.
	 */
	private static String getPDFFilter(int documentType) {
		String getPDFFilter = "writer_pdf_Export";
		switch (documentType) {
		case Constant.OO_WRITER:
			getPDFFilter = "writer_pdf_Export";
			break;
		case Constant.OO_CALC:
			getPDFFilter = "calc_pdf_Export";
			break;
		case Constant.OO_IMPRESS:
			getPDFFilter = "impress_pdf_Export";
			break;
		case Constant.OO_DRAW:
			getPDFFilter = "draw_pdf_Export";
			break;
		case Constant.OO_MATH:
			getPDFFilter = "math_pdf_Export";
			break;
		}
		return getPDFFilter;
	}

	/**
	 * Nombre del filtro de salida
	 * 
	 * @param pintFromType
	 *            Tipo del documento
	 * @param pstrToExtension
	 *            Extension del archivo
	 * @return Nombre del filtro de lo convertido
	 */
	private static String detectFilterName(int pintFromType, String pstrToExtension) {
		// Any non-empty extension selects a PDF export filter, whatever its text. Only null or
		// empty keeps "writer8". convertFile always passes "pdf".
		String detectFilterName = "writer8";
		if (pstrToExtension != null && pstrToExtension.length() > 0) {
			detectFilterName = getPDFFilter(pintFromType);
		}
		log.info("(" + pintFromType + ", " + pstrToExtension + ") -> " + detectFilterName);

		return detectFilterName;
	}

	/**
	 * 0 -> Documento de Texto (tambien si no se reconoce) 1 -> Hoja de Calculo
	 * 2 -> Presentacion 3 -> Dibujo
	 * 
	 * @param pstrExtention
	 *            Extension del archivo
	 * @return tipo del documento
	 */
	private static int getDocumentType(String pstrExtention) {
		// Null and unrecognised extensions also give 0, so they are exported with the writer
		// filter.
		int getDocumentType = Constant.OO_WRITER;
		if (equalsAnyOf("sxw,stw,sdw,odt,ott,oth,odm,doc".split(","), pstrExtention)) {
			getDocumentType = Constant.OO_WRITER;
		} else if (equalsAnyOf("sxc,stc,sdc,ods,ots,xls,xlsx,xlsm".split(","), pstrExtention)) {
			getDocumentType = Constant.OO_CALC;
		} else if (equalsAnyOf("sxi,sti,sdd,sdp,odp,otp,ppt,pptx,ppsx".split(","), pstrExtention)) {
			getDocumentType = Constant.OO_IMPRESS;
		} else if (equalsAnyOf("odg".split(","), pstrExtention)) {
			getDocumentType = Constant.OO_DRAW;
		}

		log.info(pstrExtention + " -> " + getDocumentType);
		return getDocumentType;
	}


	/*
	 * En este metodo se crea el documento. y se construye un props con la ruta de
	 * entrada. Carga el archivo en un xComponent
	 */
	private static XComponent openFile(String sourceFile, String officeHome) throws Exception {

		XComponent xComp = null;
		String oooExeFolder = "";
		XComponentContext xContext = null;

		String backslash = "\\";
		String barra = "/";

		// Any lowercase "program" anywhere in the path skips the append. Either way the result
		// ends with a separator. Example on Windows: "C:\LO" becomes "C:\LO\program\".
		if (officeHome.indexOf("program") == -1) {
			if (!officeHome.endsWith(backslash) && !officeHome.endsWith(barra)) {
				officeHome = officeHome.concat(File.separator);
			}
			officeHome = officeHome.concat("program");
		}// IF
		officeHome = officeHome.concat(File.separator);

		oooExeFolder = officeHome;
		log.info("Ruta office ..." + oooExeFolder);

		List oooOptions = new LinkedList();
		// These options keep soffice from showing windows, wizards or recovery and lock dialogs,
		// which would block an unattended conversion.
		oooOptions.add("-nofirststartwizard");
		oooOptions.add("-headless");
		oooOptions.add("-nologo");
		oooOptions.add("-nodefault");
		oooOptions.add("-norestore");
		oooOptions.add("-nocrashreport");
		oooOptions.add("-nolockcheck");

		// Agregandole la ruta donde buscar
		if (oooExeFolder == null || oooExeFolder.trim().equals("")) {
			System.out.println("No esta definidad la variable oooExeFolder ");

			// Alternative Case: use the installed OpenOffice.org
			xContext = Bootstrap.bootstrap();
		} else {
			System.out.println("Voy por el metodo nuevo");

			if (!oooExeFolder.endsWith(File.pathSeparator)) {
				oooExeFolder = oooExeFolder.concat(File.pathSeparator);
			}//IF

			OOoServer oooServer = new OOoServer(oooExeFolder, oooOptions);
			// Creamos el conecetor de Ooo, para poder invocarlo
			BootstrapSocketConnector bootstrapSocketConnector = new BootstrapSocketConnector(oooServer);
			// The error is printed and then rethrown, so convertFile fails before trying to store
			// anything.
			try {
				xContext = bootstrapSocketConnector.connect();
			} catch (Exception e) {
				System.out.println("Error al invocar el bootstrap de soffice");
				System.out
						.println("Debe matar el proceso taskkill /f /im soffice.bin /im soffice.exe /T");
				e.printStackTrace();
				throw e;
			}
		}

		XMultiComponentFactory xMCF = xContext.getServiceManager();
		// Constrir un desktop
		Object oDesktop = xMCF.createInstanceWithContext("com.sun.star.frame.Desktop",
				xContext);
		// The loader is kept in a static field and replaced on every call.
		xCompLoader = UnoRuntime.queryInterface(XComponentLoader.class,
				oDesktop);
		System.out.println(sourceFile);
		System.out.println(LibreOfficeConvertImpl.toUrlFile(sourceFile));
		// "_blank" loads into a new frame. Hidden=true keeps the document window off screen.
		xComp = xCompLoader.loadComponentFromURL(toUrlFile(sourceFile), "_blank", 0,
				MakePropertyValue(new String[] { "Hidden" }, new Object[] { new Boolean(true) }));
		return xComp;
	}

	public static String convertFile(ParametersViewer parametersViewer,
			PreProcessViewer preProcessViewer, String temporalWindow, String pathSourceFile,
			String officeHome) throws Exception {
		XComponent doc = null;
		XStorable xStorable;

		String sourceFileExt = parametersViewer.getExtension();
		// The path must contain a dot, or substring throws. Example: "/tmp/a.docx" gives
		// "/tmp/a.pdf", written next to the source.
		String filePathDest = 
				pathSourceFile.substring(0, pathSourceFile.lastIndexOf(".")).concat(".").concat("pdf");
		String fileUrl = toUrlFile(filePathDest);


		doc = openFile(pathSourceFile, officeHome);

		// Obtenemos la interfaz XStorable del documento cargado
		xStorable = UnoRuntime.queryInterface(XStorable.class, doc);
		PropertyValue[] propertyValue = MakePropertyValue(new String[] { "FilterName",
				"CompressionMode", "Overwrite", "Hidden" }, new Object[] {
				detectFilterName(getDocumentType(sourceFileExt), "pdf"), "1", new Boolean(true),
				new Boolean(false) });

		
		// Store failures are logged and rethrown. The document is closed and killProcess runs
		// whether or not the store succeeded.
		try {
			xStorable.storeToURL(fileUrl, propertyValue);
		} catch (Exception e) {
			log.error("Error almacenando archivo: "+e.getMessage()+"/"+e.getLocalizedMessage()+"/"+e.getCause(), e);
			throw e;
		} finally {
			if (doc != null)
				doc.dispose();
			killProcess();		
		}//finally
		
		log.info("Conversion a PDF con libreoffice realizada en " + filePathDest);
		preProcessViewer.addStepInfo("Conversion a PDF con LibreOffice/OpenOffice realizada");
		return filePathDest;
	}

	/**
	 * Must run before any conversion. wasRunning records whether soffice was already running, and
	 * killProcess only acts when it was not.
	 */
	public static void setCommandInfoAtBegining() {
		log.info("Verificando S.O. de la posible ejecucion del soffice, iswindows=" + SOUtil.isWindowsSO());
		if (SOUtil.isWindowsSO()) {
			setCommandInfoAtBeginingWindows();
		} else {
			setCommandInfoAtBeginingLinux();
		}
	}
	
	private static void setCommandInfoAtBeginingWindows() {
		BufferedReader br = null;
		try {
			// Once one image name is found, the remaining names are skipped.
			for (String processName : SOFFICE_COMMAND) {
				if(!wasRunning) {
					String comando = MessageFormat.format(TASKLIST_WINDOWS, processName);
					log.info("ejecutando -> " + comando);
					Process p = Runtime.getRuntime().exec(comando);
				    br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				    log.info("Resultados de -> " + comando);
				    for (String line = null; ((line = br.readLine()) != null);) {
				    	// tasklist with /NH and CSV prints the image name only on matching rows,
				    	// so containing the name means the process exists.
				    	if (line.contains(processName)) {
				    		wasRunning  = true;
				    		log.info("\t -> " + line);
					        break;
				    	}
					}
				    log.info("Fin de resultados de -> " + comando);
				    br.close();
				} else {
					break;
				}
			}
		} catch (Exception e) {
			log.error("Error: "+e.getLocalizedMessage(), e);
		} finally {
			try {
				br.close();
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Returns the first PID printed by ps, or null when nothing matches or the command fails.
	 */
	private static String getSofficeIdLinux() {
		String pid = null;
		try {
			Runtime rt = Runtime.getRuntime();
			
			String[] getPidCmd = {"/bin/bash" , "-c", "ps -e | grep soffice | awk '{print $1}'"};			
			Process getPidProcess = rt.exec (getPidCmd);
		    InputStreamReader isr = new InputStreamReader (getPidProcess.getInputStream ());
		    BufferedReader br = new BufferedReader (isr);		    
		    pid = br.readLine();			
		    br.close();
		} catch (Exception ex) {
			// si falla la consulta se considera que no hay proceso
		}
		return pid;
	}
	
	private static void setCommandInfoAtBeginingLinux() {
		// This only ever sets the flag to true. Nothing in this class resets it.
		if(getSofficeIdLinux() != null) {
			wasRunning  = true;
		}
	}

	/**
	 * Matamos el proceso de openoffice
	 */
	public static void killProcess() {
		if (SOUtil.isWindowsSO()) {
			killProcessWindows();
		} else {
			killProcessLinux();
		}
	}
	
	private static void killProcessWindows() {
		for (String processName : SOFFICE_COMMAND) {
			String comando = "TASKKILL /F /IM " + processName;
			try {
				log.info("windows soffice was running? = " + wasRunning);
				if (!wasRunning) {
					log.info("Preparing command to kill soffice in windows '"+comando+"'");
					log.info("Executed command to kill soffice process in windows'"+comando+"'");
				}
			} catch (Exception e) {
				log.error( "Error ejecutando '" + comando + "'", e);
			}
		}
	}
	
	private static void killProcessLinux() {
		try {
			// Only soffice started by this program is killed. An instance that existed at startup
			// is left alone.
			if (!wasRunning) {
				String pidLinux = getSofficeIdLinux();
				String [] killCmd ={ "/bin/bash","-c", "kill -9 " + pidLinux };
				Runtime.getRuntime().exec(killCmd);
				log.info("Kill soffice process ("+pidLinux+") in linux");
			}
		} catch (Exception e) {
			log.error("Error: "+e.getLocalizedMessage(), e);
		}
	}
}
