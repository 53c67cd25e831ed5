package com.zennoza.qwebreader.document;

import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.ParametersViewer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Tarea de inicializar el archivo . que se vaya a pasar
 * 
 */
public class SetUpConversion {
	private final static Logger log = Logger.getLogger(SetUpConversion.class);

	// Lo hicimos private para que no sea utilizado
	private SetUpConversion() {
	}// SetUpConversion

	/**
	 * Seteamos los datos iniciales del documento el documento puede provenir de
	 * una galeria, pero si el valor esta en true, sera un archivo especial
	 * 
	 * @param parameters
	 *            parametros de configuracion
	 * @throws Exception
	 */
	public static void setUp(ParametersViewer parameters,
			PreProcessViewer preProcess) throws Exception {
		// comprobamos si se procesa un expediente
		if (parameters.isForFiles()) {
			// Either branch is followed by the DDE adjustment below.
			log.info("Procesando expediente");
			SetupForFiles.setup(Constant.TEMP_DIRECTORY, parameters,
					preProcess, Constant.ENV_VAR_OFFICE_HOME,
					parameters.getDocumentName());
		} else {
			log.info("Procesando archivo simple");
			SetUpSingleDocument.setup(parameters, preProcess);
		}
		fixOfficeDDE(parameters);
	}// setup

	/**
	 * Obtiene el PDF con la informacion de los firmantes
	 * 
	 * @param parameters
	 *            Objeto con los elementos de configuracion basico
	 * @throws Exception
	 */
	public static void loadFirmantes(ParametersViewer parameters) throws Exception {
		// Only for single documents. Example name: pag7_12_3.pdf. A missing property is appended
		// as the text "null".
		if (!parameters.isForFiles()) {
			StringBuilder nameFileFirma = new StringBuilder("pag");
			nameFileFirma.append(parameters.getProperties().getProperty("idPerson"));
			nameFileFirma.append("_");
			nameFileFirma.append(parameters.getProperties().getProperty("idDocument"));
			nameFileFirma.append("_");
			nameFileFirma.append(parameters.getProperties().getProperty("idVersion"));
			nameFileFirma.append(".pdf");
			log.info("Nombre Archivo Firmantes: " + nameFileFirma);
			SetUpSingleDocument.loadFirmantes(parameters, nameFileFirma.toString());
		}
	}
	
	/**
	 * @param parameters
	 *            Parametros de configracion
	 */
	public static void fixOfficeDDE(ParametersViewer parameters) {
		// Runs in a background thread that setUp does not wait for. Its output is read to the end
		// and logged, and any error is logged and never reaches the caller.
		if(!parameters.isOpenOfficce()) {//En caso de ser OO no se invoca al servicio
			new Thread() {
				@Override
				public void run() {
					Process p;
					try {
						StringBuffer cmd = new StringBuffer(Constant.WORK_DIRECTORY).append("FocusDDEFixIt.exe");
						log.info("Ejecutando comando de ajuste de DDE " + cmd);
						p = new ProcessBuilder(cmd.toString()).redirectErrorStream(true).start();
						InputStream is = p.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						for(String aux = br.readLine(); aux != null; aux = br.readLine()) {
							log.info("Result of FocusDDEFixIt.exe: " + aux);
						}			
						br.close();
						p.waitFor();
					} catch (Throwable e) {
						log.error("Error : " + e.getMessage(), e);
					}								
					
				}
			}.start();
		}
	}
}// class
