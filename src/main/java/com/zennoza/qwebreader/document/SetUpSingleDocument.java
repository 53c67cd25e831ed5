package com.zennoza.qwebreader.document;

import com.zennoza.qwebreader.convert.DocPrintConvertImpl;
import com.zennoza.qwebreader.convert.LibreOfficeConvertImpl;
import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.upload.ThreadUploadVersion;
import com.zennoza.qwebreader.util.Archivo;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.DocumentUtil;
import com.zennoza.qwebreader.util.ParametersViewer;
import com.zennoza.qwebreader.util.PrintPDFInfo;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Downloads one document, converts it to PDF when its content is not already PDF, queues the
 * result for upload and stamps footer information.
 */
final class SetUpSingleDocument {
	private final static Logger log = Logger
			.getLogger(SetUpSingleDocument.class);
	/**
	 * Static, so the signers PDF is downloaded at most once while this class is loaded, even if
	 * later parameters differ.
	 */
	private static boolean firmantesWasLoaded = false;

	private SetUpSingleDocument() {
	}// SetupSimpleDocument

	public static void setup(ParametersViewer parameters,
			PreProcessViewer preProcess) throws Exception {
		// With a cache the document name is used as is. Without one, the name is rebuilt from the
		// name without extension plus the extension.
		String nameFile = Constant.TEMP_DIRECTORY.concat(parameters
				.getDocumentName());
		String pdfCreatedFile = null;
		if (!parameters.isExisteCache()) {
			nameFile = Constant.TEMP_DIRECTORY.concat(
					parameters.getDocumentNameWithOutExtension()).concat(
					parameters.getExtension());
			log.info("NO EXISTE EL CACHE DEL ARCHIVO " + nameFile);
		}// IF
		File f = new File(nameFile);
		log.info("Preguntamos por el archivo a ver si existe: "
				+ f.getAbsolutePath());
		// A stale copy is deleted so the download writes a fresh file.
		if (f.exists()) {
			log.info("Borramos archivo: " + f.getAbsolutePath());
			f.delete();
		}// IF
		DocumentUtil
				.getDocumentFromUrl(nameFile, parameters.getUrlDocument());
		// The file name must contain a dot, or substring throws. Only the extension is shown in
		// the step text.
		preProcess.addStepInfo("Obtenido documento '"+f.getName().substring(f.getName().lastIndexOf("."))+"' desde el servidor");
		// comprobar si el archivo en cache es un pdf para no recrearlo
		boolean isPdf = Archivo.isPDF(new File(nameFile));
		if (!isPdf) {
			// El archivo no es un PDF
			parameters.setExisteCache(false);
			log.info("El archivo obtenido del servidor no es PDF");
			// A non-PDF saved under a .pdf name is renamed to its real extension before
			// conversion.
			if (nameFile.endsWith("pdf")) {
				// no es un pdf pero su nombre termina en pdf, lo renombramos
				// con su extension real
				String nameFileNew = Constant.TEMP_DIRECTORY.concat(
						parameters.getDocumentNameWithOutExtension()).concat(
						parameters.getExtension());
				File nuevo = new File(nameFileNew);
				if (nuevo.exists()) {
					nuevo.delete();
				}// IF
				Archivo.renameTo(new File(nameFile), nuevo);
				nameFile = nameFileNew;
			}// IF

		} else {
			// El archivo es un PDF
			pdfCreatedFile = nameFile;
			Archivo.waitCreationFile(pdfCreatedFile, 5);
		}// else
		if (!parameters.isExisteCache() && !isPdf) {
			log.info("Debemos crear el archivo");
			// Conversion errors are logged and rethrown to the caller.
			try {
				if (parameters.isOpenOfficce()) {
					pdfCreatedFile = LibreOfficeConvertImpl.convertFile(
							parameters, preProcess, Constant.TEMP_DIRECTORY,
							nameFile, Constant.ENV_VAR_OFFICE_HOME);// OO
					
				} else {
					preProcess.addStepInfo("Iniciando conversion con DocPrint ");
					pdfCreatedFile = DocPrintConvertImpl.saveToPdf(nameFile);//DocPrint
					preProcess.addStepInfo("Conversion a PDF con docPrint realizada");
				}

				// enviamos el pdf convertido al servidor para la cache
				sendFile(parameters.getUrlServer(), pdfCreatedFile, parameters
						.getProperties().getProperty("idVersion"));
				log
						.info("Archivo convertido enviado al servidor");
				// una vez enviamos el pdf en la cache podemos borrar el
				// archivo.
				// ya no nos hace falta
				try {
					// /borrar el original
					File original = new File(nameFile);
					// The original is removed only after conversion succeeded and the upload was
					// started.
					original.delete();
				} catch (Exception e1) {
					log.error("Error en setup", e1);
				}// catch
			} catch (Exception e) {
				log.error("Error en setup", e);
				e.printStackTrace();
				throw e;
			}// catch
		}// IF
		File createdPDF = pdfCreatedFile == null ? null : new File(pdfCreatedFile);

		// Footer and watermark are applied only when the PDF exists on disk.
		if (pdfCreatedFile == null || !createdPDF.exists()) {
			log.warn("pdfCreatedFile='" + pdfCreatedFile + "', createdPDF='"
					+ (createdPDF == null ? null : createdPDF.getAbsolutePath()) + "'");
		} else {
			// lo llamo siempre
			PrintPDFInfo pdfInfo = new PrintPDFInfo(Constant.TEMP_DIRECTORY,
					Boolean.parseBoolean(parameters.getProperties()
							.getProperty("controlada")), parameters
							.getBackgroundId(), createdPDF.getAbsolutePath(),
					parameters.isPrintWaterMark());
			pdfInfo.putInfoInPDF();
			preProcess.addStepInfo("Colocada informacion de pie de pagina");
		}// IF

	}// setup

	/**
	 * Envio el archivo formato pdf, al servidor que se encarga de hacer el
	 * upload
	 * 
	 * @param server
	 *            donde se enviara el archivo
	 * @param file
	 *            donde se encuentra el archivo
	 * @param idVersion
	 *            para controlar la entidad que descarga
	 * @throws Exception
	 */
	private static void sendFile(String server, String file, String idVersion)
			throws Exception {
		// The upload works on an "upload_" copy, so it sends the PDF as converted, independent of
		// the stamping done later by setup. A missing or empty file is not uploaded.
		File f = new File(file);

		String destination = file;
		if (f.exists() && f.length() > 0) {
			destination = f.getParent().concat(File.separator).concat("upload_")
					.concat(f.getName());
			Archivo.copiar(new File(file), new File(destination));
			ThreadUploadVersion upload = new ThreadUploadVersion(server,
					destination, idVersion);
			Thread th = new Thread(upload);
			// As a daemon thread the upload does not keep the JVM alive, so it may be cut short at
			// exit.
			th.setDaemon(true);
			th.start();
		} else {
			log.info("El archivo final " + destination
					+ " no existe, no subimos nada a la cache");
		}// else

	}// sendFile

	/**
	 * Obtiene el pdf con la informacion de los firmantes
	 * 
	 * @param parameters
	 *            demas valores necesarios como el servidor
	 * @param urlFirmantes
	 *            donde se encuentra el PDF con la informacion del firmante
	 * @throws Exception
	 */
	public static void loadFirmantes(ParametersViewer parameters,
			String urlFirmantes) throws Exception {
		if (!firmantesWasLoaded) {
			String nameFile = Constant.TEMP_DIRECTORY.concat(parameters
					.getSignersDocumentName());
			File f = new File(nameFile);
			if (f.exists()) {
				f.delete();
			}
			// The URL is the server URL plus "tmp/" plus the given name, so getUrlServer is
			// expected to end with "/".
			DocumentUtil.getDocumentFromUrl(nameFile, parameters.getUrlServer()
					.concat("tmp/").concat(urlFirmantes));
			firmantesWasLoaded = true;
		}// IF
	}// loadFirmantes
}
