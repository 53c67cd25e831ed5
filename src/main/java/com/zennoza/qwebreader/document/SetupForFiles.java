/*
 * Downloads two PDFs that the server prepared for a case file (expediente) identified by the f1
 * property: a cover page and the concatenated document. Both URLs share the folder
 * tmp/<username>/expediente<f1>/ under the server URL. The cover is saved to baseLocalPath plus
 * the signers file name, and the document to baseLocalPath plus pdfFinalName, with progress steps
 * reported along the way.
 */
package com.zennoza.qwebreader.document;

import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.DocumentUtil;
import com.zennoza.qwebreader.util.ParametersViewer;

import org.apache.log4j.Logger;

final class SetupForFiles {
	private final static Logger log = Logger.getLogger(SetupForFiles.class);

	private SetupForFiles() {
	}

	public static void setup(String baseLocalPath,
			ParametersViewer parametersViewer, PreProcessViewer preProcess,
			String officeHome, String pdfFinalName) throws Exception {
		preProcess.addStepInfo("Iniciando proceso de descarga de expediente");
		// obtenemos las rutas para bajar del archivo
		String idExpediente = parametersViewer.getProperties().getProperty(
				"f1");
		// / almacenado en cache
		String nameSigner = baseLocalPath.concat(parametersViewer
				.getSignersFileDocumentName());// Portada destino
		// url de los archivos donde iran sus datos
		StringBuilder nameSignersFromServer = new StringBuilder(parametersViewer.getUrlServer());
		// With username u and f1 7, the URL becomes the server URL followed by
		// tmp/u/expediente7/Portada7.pdf.
		nameSignersFromServer.append("tmp/");
		nameSignersFromServer.append(parametersViewer.getProperties().getProperty("username"));
		nameSignersFromServer.append("/expediente");
		nameSignersFromServer.append(idExpediente);
		nameSignersFromServer.append("/Portada");
		nameSignersFromServer.append(idExpediente);
		nameSignersFromServer.append(".pdf");

		// Same folder as the cover, but the file is named expediente<f1>.pdf, so f1 appears twice
		// in the path.
		StringBuilder nameFilesFromServer = new StringBuilder(parametersViewer.getUrlServer());
		nameFilesFromServer.append("tmp/");
		nameFilesFromServer.append(parametersViewer.getProperties().getProperty("username"));
		nameFilesFromServer.append("/expediente");
		nameFilesFromServer.append(idExpediente);
		nameFilesFromServer.append("/expediente");
		nameFilesFromServer.append(idExpediente);
		nameFilesFromServer.append(".pdf");
		
		preProcess.addStepInfo("Traemos el expediente concatenado");
		// The cover downloads first, so if it throws, the second download is skipped and the
		// exception reaches the caller.
		DocumentUtil.getDocumentFromUrl(nameSigner, nameSignersFromServer
				.toString());
		DocumentUtil
				.getDocumentFromUrl(baseLocalPath.concat(pdfFinalName),
						nameFilesFromServer.toString());
		preProcess.addStepInfo("Finalizada concatenacion de PDFs finales");
	}// setup
}// class
