package com.zennoza.qwebreader.util;

import java.util.Properties;

import org.apache.log4j.Logger;

public final class ParametersViewer {

	private static final Logger log = Logger.getLogger(ParametersViewer.class);
	private String idPerson;
	private String urlServer;
	private String urlDocument;
	private String extension;
	private boolean existeCache;
	private boolean isOpenOfficce = false;
	private String backgroundId;
	private boolean printWaterMark;
	private boolean isForFiles; // para identificar si la llamada al reader es para visualzar solo un archivo
	private boolean isPrinterSigner = false; 
	private Properties properties = new Properties();
	
	/**
	 * el tiempo actual que nos permite tener un documento unico cada vez que se trabaja
	 */
	private final long INTERNAL_MARK = System.currentTimeMillis();

	public ParametersViewer(String[] arg) {
		super();
		setParametros(arg);
	}

	/**
	 * Expects at least 9 arguments: 0 idPerson, 1 urlServer, 2 encoded document path, 3 extension,
	 * 4 existeCache, 5 LibreOffice flag, 6 backgroundId, 7 watermark flag, 8 isForFiles. Flags are
	 * true only for "true" in any case.
	 */
	private void setParametros(String[] arg) {
		setIdPerson(arg[0]);
		log.info("idPerson="+arg[0]);
		
		setUrlServer(arg[1]);
		log.info("urlServer="+arg[1]);
		
		setExtension(arg[3]);
		log.info("extension="+arg[3]);
		
		setExisteCache(Boolean.parseBoolean(arg[4]));
		log.info("existeCache="+arg[4]);

		boolean useLibreOffice = Boolean.parseBoolean(arg[5]);
		// Outside Windows the LibreOffice/OpenOffice path is forced, whatever argument 5 says.
		if(!SOUtil.isWindowsSO()) {
			useLibreOffice = true;
			log.info("La terminal no es windows y no se puede usar DocPrint, usamos directo LibreOffice / OpenOffice");
		}
		setOpenOfficce(useLibreOffice);
		log.info("isOpenOfficce="+useLibreOffice);
		
		setBackgroundId(arg[6]);
		log.info("backgroundId="+arg[6]);
		
		setPrintWaterMark(Boolean.parseBoolean(arg[7]));
		log.info("printWaterMark="+arg[7]);
		
		setForFiles(Boolean.parseBoolean(arg[8]));
		log.info("isForFiles="+arg[8]);

		
		log.info(arg[2]);	
		// Restores the characters that were encoded in the argument. This rewrites the caller's
		// array. Example: "view.do-SIGNO-id-IGUAL-5" with idPerson "9" becomes
		// "view.do?id=5&idPerson=9".
		arg[2] = arg[2].replaceAll("-SIGNO-", "?");
		arg[2] = arg[2].replaceAll("-IGUAL-", "=");
		arg[2] = arg[2].replaceAll("-AMPER-", "&");
		arg[2] = arg[2].concat("&idPerson=").concat(arg[0]);
		log.info(arg[2]);	
		setPropertiesFromURL(arg[2]);
		// The decoded path is appended straight to urlServer, so urlServer must end where the path
		// begins.
		setUrlDocument(getUrlServer().concat(arg[2]));
	}
	
    public void setPropertiesFromURL(String url){
    	// Keeps what follows the first '?'. Without a '?', indexOf gives -1 and the whole string
    	// is parsed.
    	url = url.substring(url.indexOf("?")+1);
    	String[] param = url.split("&");
		for(int i = 0; i < param.length; i++){
			// Each pair must contain '='. A pair without it throws ArrayIndexOutOfBoundsException,
			// and anything after a second '=' is dropped. A repeated key keeps the last value.
			String[] p = param[i].split("=");
			log.info("Propiedades: "+p[0].concat("=").concat(p[1]));
			properties.setProperty(p[0], String.valueOf(p[1]));
		}
    }
	
	public String getIdPerson() {
		return idPerson;
	}

	public void setIdPerson(String idPerson) {
		this.idPerson = idPerson;
	}

	public String getUrlDocument() {
		return urlDocument;
	}

	public void setUrlDocument(String urlDocument) {
		this.urlDocument = urlDocument;
	}

	public String getUrlServer() {
		return urlServer;
	}

	public void setUrlServer(String urlServer) {
		this.urlServer = urlServer;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isExisteCache() {
		return existeCache;
	}

	public void setExisteCache(boolean existeCache) {
		this.existeCache = existeCache;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public boolean isPrinterSigner() {
		return isPrinterSigner;
	}

	public void setPrinterSigner(boolean isPrinterSigner) {
		this.isPrinterSigner = isPrinterSigner;
	}

	public boolean isOpenOfficce() {
		return isOpenOfficce;
	}

	public void setOpenOfficce(boolean isOpenOfficce) {
		this.isOpenOfficce = isOpenOfficce;
	}

	public String getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(String backgroundId) {
		this.backgroundId = backgroundId;
	}

	public boolean isPrintWaterMark() {
		return printWaterMark;
	}

	public void setPrintWaterMark(boolean printWaterMark) {
		this.printWaterMark = printWaterMark;
	}

	public boolean isForFiles() {
		return isForFiles;
	}

	public void setForFiles(boolean isForFiles) {
		this.isForFiles = isForFiles;
	}

	/**
	 * @return the iNTERNAL_MARK
	 */
	public long getINTERNAL_MARK() {
		return INTERNAL_MARK;
	}

    /**
     * retorna el nombre del documento(no todo en memoria) con un nombre unico
     * para esta corrida del programa 
     * 
     * @return
     */
	public String getDocumentName() {
		String docOutName = "f000_".concat(String.valueOf(INTERNAL_MARK)).concat(".pdf");
		return docOutName;
	}// getDocumentName
	
    /**
     * retorna el nombre del documento(no todo en memoria) con un nombre unico
     * para esta corrida del programa sin la extension
     * 
     * @return
     */
	public String getDocumentNameWithOutExtension() {
		// documento sin la extension
		String docOutName = "f000_".concat(String.valueOf(INTERNAL_MARK)).concat(".");
		// Ends with "." so the caller appends the extension, for example "f000_1700.docx".
		return docOutName;
	}// getDocumentNameWithOutExtension
	
    /**
     * retorna el nombre del documento firmado(no todo en memoria) con un nombre unico
     * para esta corrida del programa 
     * 
     * FIXME: Realizar una unificacion de los nombres que referencian al
     *        documento firmado
     * 
     * @return
     */
	public String getSignersDocumentName() {
		String docTmpInName = "f001_".concat(String.valueOf(INTERNAL_MARK)).concat(".pdf");	
		return docTmpInName;
	}// getSignersDocumentName

    /**
     * retorna el nombre del documento firmado(no todo en memoria) con un nombre unico
     * para esta corrida del programa sin la extension
     * 
     * FIXME: Realizar una unificacion de los nombres que referencian al
     *        documento firmado 
     * 
     * @return
     */
	public String getSignersDocumentNameWithOutExtension() {
		String docTmpInName = "f001_".concat(String.valueOf(INTERNAL_MARK)).concat(".");	
		return docTmpInName;
	}// getSignersDocumentNameWithOutExtension

	/**
	 * retorna el nombre del documento firmado para ser usado en los casos en que 
	 * no hay dispositivo de firma digital sino un archivo con .fr
	 * @return
	 */
	public String getSignersFileDocumentName() {
		// Returns exactly the same name as getSignersDocumentName.
		String docTmpInName = "f001_".concat(String.valueOf(INTERNAL_MARK)).concat(".pdf");
		return docTmpInName;
	}
}
