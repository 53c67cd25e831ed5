/*
 * Starts the document viewer: it reads the arguments, prepares the environment for converting
 * documents to PDF, runs the conversion set-up and then opens the PDF viewer at page 1. Before
 * conversion it kills any running office processes. On Windows without office mode it prepares the
 * external converter and asks the user to wait for its installation. On any other system it forces
 * office mode and checks the office-home environment variable. The static `parameters` field is
 * shared with a shutdown hook, which removes leftover processes and temporary files when the JVM
 * exits.
 */
package com.zennoza.qwebreader;

import com.zennoza.qwebreader.convert.LibreOfficeConvertImpl;
import com.zennoza.qwebreader.document.SetUpConversion;
import com.zennoza.qwebreader.gui.PDFViewer;
import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.ParametersViewer;
import com.zennoza.qwebreader.util.PrepararAmbienteDocPrint;
import com.zennoza.qwebreader.util.SOUtil;
import com.zennoza.qwebreader.util.SystemLogger;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main {
	
	private static final Logger log = Logger.getLogger(Main.class);
	private static final boolean TEST_MODE = false;
	
	/**
	 * Static initializers run in textual order, so the logger is set up in the temp directory
	 * before `preProcess` is created on the next static line.
	 */
	static 
	{
		SystemLogger.init(Constant.TEMP_DIRECTORY); 
		log.info(System.getProperty("jnlp.readerLibs"));
	}
	
	private static PreProcessViewer preProcess = new PreProcessViewer();
	private static ParametersViewer parameters = null;
	
	@SuppressWarnings("deprecation")
	public static void main(String[] args) {
		log.info("Iniciando Main "+new Date());
		
		// Must be assigned before the shutdown hook is registered, because the hook reads this
		// static field rather than a local copy.
		parameters = new ParametersViewer(args);		
		
		preProcess.addStepInfo("Iniciando proceso de visualizacion de documentos");
		
		log.info("OFFICE_HOME="+Constant.ENV_VAR_OFFICE_HOME);
		
		System.out.println("Kill process if exist ");
		// Stops office processes left from an earlier run before any conversion starts.
		LibreOfficeConvertImpl.killProcess();
		LibreOfficeConvertImpl.setCommandInfoAtBegining();
		
		
		//En Windows revisemos la instalacion de docPrint
		if(SOUtil.isWindowsSO()) 
		{
			if(!parameters.isOpenOfficce())
			{
				PrepararAmbienteDocPrint.prepareEnviroment(parameters.getUrlServer());
				
				if (!PrepararAmbienteDocPrint.isDocPrintInstalled())
				{
					preProcess.addStepInfo("Iniciando instalacion de docPrint");
					JOptionPane.showMessageDialog(null, "Por favor, solo cierre esta ventana al terminar la instalacion de docPrint de otra manera puede afectar el proceso de visualizacion");
					preProcess.addStepInfo("Finalizada instalacion de docPrint");		
				}
			}
		} else
		{
			// Off Windows the office route is the only one, whatever the arguments asked for.
			parameters.setOpenOfficce(true);
			preProcess.addStepInfo("Preparando el sistema para convertir con LibreOffice/OpenOffice");
		}		
		
		if(parameters.isOpenOfficce())
		{
	        Map<String, String> env = System.getenv();
	        for (String envName : env.keySet()) {
	            System.out.format("%s=%s%n",envName, env.get(envName));
	        }
	        
	        System.out.println(Constant.ENV_VAR_OFFICE_HOME_NAME);
	        System.out.println(System.getenv(Constant.ENV_VAR_OFFICE_HOME_NAME));
	        // Refreshes the shared constant from the environment, so the value logged earlier may
	        // differ from the one used from here on.
	        Constant.ENV_VAR_OFFICE_HOME = System.getenv(Constant.ENV_VAR_OFFICE_HOME_NAME);
	        
			// A missing or blank variable only shows a warning; execution still continues into
			// conversion.
			if(Constant.ENV_VAR_OFFICE_HOME == null || "".equals(Constant.ENV_VAR_OFFICE_HOME.trim()))
			{
				JOptionPane.showMessageDialog(null, "No fue encontrada la variable de entorno " + Constant.ENV_VAR_OFFICE_HOME_NAME + ", por favor verifique e intente de nuevo.", "Variable "+Constant.ENV_VAR_OFFICE_HOME_NAME + " no existe.", JOptionPane.WARNING_MESSAGE);
			} else
			{
				preProcess.addStepInfo("Entorno LibreOffice/OpenOffice correctamente verificado");	
			}
			
		}

		try {
			// An empty path resolves to the current working directory.
			deleteFileJNLP(new File("").getAbsolutePath());
			// The hook runs at JVM exit, including after an error caught below, so temporary files
			// are removed on both paths.
			Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {

					if(parameters.isOpenOfficce())
					{
						System.out.println("Matando processos de libre office");
						LibreOfficeConvertImpl.killProcess();
					}
					
					deleteRelatedFiles(parameters);
				}
			});
			
			SetUpConversion.setUp(parameters, preProcess);	
						
			preProcess.close();
			
			PDFViewer viewer = new PDFViewer(parameters);
			viewer.showPage(1);
			
		}catch(Exception e) 
		{
			System.out.println("Ha ocurrido un error");
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Disculpe, el archivo no puede ser visualizado. Error: "+e.getLocalizedMessage(), "Error en la visualizaci\ufffdn.",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Adds a trailing separator so names can be appended directly, then deletes every entry whose
	 * name starts with "qpdf" and ends with "jnlp". Delete results are ignored and exceptions are
	 * only logged.
	 */
	private static void deleteFileJNLP(String ruta) {
		try {
			if (!ruta.equals("") && !ruta.endsWith(File.separator))
			{
				ruta += File.separator;
			}
			log.info(ruta);
			File dir = new File(ruta);
			if (dir.isDirectory()) {
				String[] lista = dir.list();
				for (int i = 0; i < lista.length; i++)
				{
					if (lista[i].startsWith("qpdf") && lista[i].endsWith("jnlp")) {
							log.info("Eliminamos a ->"+lista[i]);
							File file = new File(ruta + lista[i]);
							file.delete();
					}	
				}	
			}
		} catch (Exception e) 
		{
			log.error("Error: " + e.getLocalizedMessage() , e);
		}
	}
	
    /**
     * Deletes temp-directory files whose names contain the internal mark in decimal or the
     * document name without extension; for example, mark 12345 matches "doc_12345.pdf". Exceptions
     * are logged and not rethrown.
     */
    public static void deleteRelatedFiles(ParametersViewer parameters) {		
		
		try {
			
			File tmpDir = new File(Constant.TEMP_DIRECTORY);
			
		    for (File file : tmpDir.listFiles()) 
		    {
		    	if (file.getName().contains(Long.toString(parameters.getINTERNAL_MARK())) || file.getName().contains(parameters.getSignersDocumentNameWithOutExtension()))
		    	{
		    		log.info("Eliminando -> "+file.getAbsolutePath());
		    		file.delete();
		    	}
		    	
		    }			
		    
		    
		}catch(Exception e) 
		{
			log.error("Error: " + e.getLocalizedMessage() , e);
		}
		
	}
	
}
