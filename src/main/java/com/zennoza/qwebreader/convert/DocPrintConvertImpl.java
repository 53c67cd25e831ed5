/*
 * Converts Word and Excel files to PDF by running the external doc2pdf.exe and returns the output
 * path. `saveToPdf` is the entry point, and it returns files that are already PDF unchanged. For
 * Excel it uses letter size and takes the orientation from the first sheet's print setup. For Word
 * it reads the page size of the first section through Apache POI: HWPF for binary .doc/.dot files
 * and XWPF for .docx/.dotx files. A landscape size is then swapped, letter is the fallback, and
 * the converter runs. After draining the converter's output, the method waits for the PDF file to
 * appear.
 */
package com.zennoza.qwebreader.convert;

import com.zennoza.qwebreader.util.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.SectionTable;
import org.apache.poi.hwpf.usermodel.SectionProperties;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Esta clase nos permite la conversion de documentos word, excel, etc. en pdf atraves de la llamada a la linea de comandos con docPrint
 * </p>
 * @description Converter de doc 2 pdf
 */
public class DocPrintConvertImpl {

	private static final Logger log = Logger.getLogger(DocPrintConvertImpl.class);
	/**
	 * Width by height in inches, in the same "WxHin" form the size readers build.
	 */
	private static final String PAGE_SIZE_LETTER = "11x8.5in";

	private DocPrintConvertImpl(){};

	/**
	 * Keeps only the text after the last separator; for example, on Windows "C:\a\b.doc" gives
	 * "b.doc".
	 */
	public static String getNameFile(String ruta) {

		while (ruta.indexOf(File.separator) != -1) {
			ruta = ruta.substring(ruta.indexOf(File.separator) + 1);
		}

		return ruta;
	}
	
	/**
	 * Drops characters from the end until the name ends with a dot, keeping the dot; for example,
	 * "informe.docx" becomes "informe.", to which the caller appends "pdf".
	 */
	private static String quitarExtension(String name) 
	{
		while(name != null && !name.trim().equals("") && !name.endsWith(".") ) 
		{
			name = name.substring(0,name.length()-1);
		}
		
		return  name;
	}
	
	
	@SuppressWarnings("resource")
	private static List<Object> getPageSizeDocXFile(String sourceFile) {
		StringBuffer pageSize = new StringBuffer("0");
		boolean isLandscape = false;	
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sourceFile);
			XWPFDocument docxToRead = new XWPFDocument(fis);
			CTDocument1 doc1=  docxToRead.getDocument();
	        NodeList nodos =  doc1.getDomNode().getChildNodes();
	        // Takes the last child of the document's first child, which is the body, as the
	        // section properties, then searches that element for the page-size node.
	        NodeList nodosHijosSectPr =  nodos.item(0).getChildNodes().item(nodos.item(0).getChildNodes().getLength()-1).getChildNodes();
	        Node pgSz = null;
	        
	        for(int i=0;i<nodosHijosSectPr.getLength();i++) {
	        	log.info(nodosHijosSectPr.item(i).getNodeName());
	        	if("w:pgSz".equals(nodosHijosSectPr.item(i).getNodeName())) {
	        		pgSz = nodosHijosSectPr.item(i);
	        		break;
	        	}
	        }
	        	        
			// Word stores page dimensions in twips, 1440 per inch; the first attribute is read as
			// the width and the second as the height.
			double factor = 1440;

			double width = Double
					.parseDouble(pgSz.getAttributes().item(0).getNodeValue())
					/ factor;
			
			double height = Double
					.parseDouble(pgSz.getAttributes().item(1).getNodeValue())
					/ factor;
			
			// Rounds to hundredths: 12240 and 15840 twips give 850 and 1100, which are appended as
			// "8.5x11.0in".
			width = Math.round(width*100);
			height = Math.round(height*100);
			
			
			isLandscape = width>height;
			
			pageSize.setLength(0);
			
			pageSize.append(width/100).append("x")
					.append(height/100).append("in");
			log.info("pageSize: " + pageSize);
		} catch (Exception e) {
			pageSize.setLength(0);
			pageSize.append("0");
			log.error("Error: " + e.getLocalizedMessage(), e);
		} 
		finally 
		{
			try {
				fis.close();
			} catch (Exception e2) {
			}
		}

		List<Object> result = new LinkedList<Object>();
		result.add(isLandscape);
		result.add(pageSize);
		return result;
	}

	@SuppressWarnings({ "resource"})
	private static List<Object> getPageSizeDocFile(String sourceFile) {
		StringBuffer pageSize = new StringBuffer("0");
		boolean isLandscape = false;
		FileInputStream fis = null;
		try {
			
			File file = new File(sourceFile);
			
			fis = new FileInputStream(file);
			
			//Obtenemos el tama\ufffdo de pagina usando extrayendo desde el documento word directamente
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
			HWPFDocument documento = new HWPFDocument(fs);
			SectionTable sectab = documento.getSectionTable();
			ArrayList<SEPX> sepx = sectab.getSections();

			SectionProperties secprop;
			// just for the height and width of page
			int x = 0;
			// Only the first section, index 0, is inspected.
			if (x < sepx.size()) {
				final SEPX section = sepx.get(x);
				secprop = section.getSectionProperties();
				final double factor = 1440;
				double width = secprop.getXaPage() / factor;
				double height = secprop.getYaPage() / factor;
				width = Math.round(width*100);
				height = Math.round(height*100);
				pageSize.setLength(0);
				isLandscape = width>height;
				pageSize.append(width/100).append("x")
						.append(height/100).append("in");
				log.info(pageSize);
			}
		} 		
		catch (Throwable e) 
		{
			pageSize.setLength(0);
			pageSize.append("0");
			log.error("Error: " + e.getLocalizedMessage(), e);
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {
			}
		}

		List<Object> result = new LinkedList<Object>();
		result.add(isLandscape);
		result.add(pageSize);
		return result;
	}
	
	
	@SuppressWarnings("unused")
	private static boolean isLandscapeXls(String nombreArchivo) {
		
		Workbook wb = null;
		
		try {
			// Reads both the binary (xls) and the OOXML (xlsx, xlsm) workbooks.
			wb = WorkbookFactory.create(new FileInputStream(nombreArchivo));
			Sheet hoja = wb.getSheetAt(0);
			
			log.info("PaperSize: " + hoja.getPrintSetup().getPaperSize());
			log.info("LandScape: " + hoja.getPrintSetup().getLandscape());
			
			return hoja.getPrintSetup().getLandscape();
		} catch (Exception e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
			
		} finally {
			wb = null;
		}
		return false;
	}
	
	public static String saveToPdf(String sourceFile) throws Exception {
		log.info("sourceFile="+sourceFile);
		
		StringBuffer pageSize = new StringBuffer("0");
		String nameFile = null;
		
		// The output name is derived before the PDF check, but it is used only for conversion.
		nameFile = quitarExtension(sourceFile).concat("pdf");		

		if (sourceFile.toLowerCase().endsWith(".pdf"))
		{
			return sourceFile;
		}		
		
		try
		{
		  Process p;
		  
		  boolean isLandscape = false;
		  
		  if (sourceFile != null && sourceFile.toLowerCase().endsWith(".xls")) {
				// A length of 1 means the buffer still holds only its initial "0", so no size has
				// been chosen yet.
				if (pageSize.length() == 1) {
					pageSize.append(PAGE_SIZE_LETTER);
				}
				isLandscape = isLandscapeXls(sourceFile);
			}

			if (sourceFile != null && (sourceFile.toLowerCase().endsWith(".xlsx") || sourceFile.toLowerCase().endsWith(".xlsm"))) {

				if (pageSize.length() == 1) {
					pageSize.append(PAGE_SIZE_LETTER);
				}
				isLandscape = isLandscapeXls(sourceFile);
			}

			if (sourceFile != null && (sourceFile.toLowerCase().endsWith(".doc") || sourceFile.toLowerCase().endsWith(".dot"))) {

				List<Object> result = getPageSizeDocFile(sourceFile);
				isLandscape = (Boolean) result.get(0);
				pageSize = (StringBuffer)result.get(1);
			}

			if (sourceFile != null && (sourceFile.toLowerCase().endsWith(".docx") || sourceFile.toLowerCase().endsWith(".dotx"))) {

				List<Object> result = getPageSizeDocXFile(sourceFile);
				isLandscape = (Boolean) result.get(0);
				pageSize = (StringBuffer)result.get(1);
			}
			
			// Swaps the two sides; for example, "11.0x8.5in" becomes "8.5x11.0in", so a landscape
			// page is passed with its shorter side first.
			if (isLandscape) 
			{
				String[] aux = pageSize.toString().split("x");
				pageSize.setLength(0);
				pageSize.append(aux[1].replaceAll("in", "")).append("x").append(aux[0]).append("in");
			}
			
			
			// Covers extensions without a size reader and readers that failed and returned "0".
			if (pageSize.length() == 1) {
				pageSize.append(PAGE_SIZE_LETTER);
			}
			
			//Construimos el comando de conversion
			StringBuffer cmd = new StringBuffer(Constant.WORK_DIRECTORY);
			cmd.append("doc2pdf.exe -* LICENSE_KEY_PLACEHOLDER -i \"");
			cmd.append(sourceFile);
			cmd.append("\" -o \"");
			cmd.append(nameFile);
			cmd.append("\" -f \"");
			cmd.append(pageSize).append("\"");
			

			log.info("Ejecutando comando de conversion " + cmd);
			
			String[] cmdArray = new String[] {
					Constant.WORK_DIRECTORY + "doc2pdf.exe",
					"-*", "LICENSE_KEY_PLACEHOLDER",
					"-i", sourceFile,
					"-o", nameFile,
					"-f", pageSize.toString()
			};
			
			// Merging stderr into stdout lets a single reader drain everything, so the converter
			// cannot block on a full error pipe.
			p = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
			
			InputStream is = p.getInputStream();


			//retrive result of process
			BufferedReader br = new BufferedReader(new InputStreamReader(
				is));
			
			// Reads until end of stream, which holds this thread until the converter closes its
			// output.
			String aux = br.readLine();
			while (aux != null)
			{
			  		log.info("Result of doc2pdf.exe: " + aux);		
			  		aux = br.readLine();		
			}
			br.close();
			
			log.info("Iniciando espera por creacion de archivo  '" + nameFile
					+ "', con docPrint");

			com.zennoza.qwebreader.util.Archivo.waitCreationFile(nameFile, 10);

			log.info("Finalizada espera por creacion de archivo  '" + nameFile
					+ "', con docPrint");
			
			return nameFile;
		} catch (Exception e) {
			nameFile = null;
			log.error("Error: " + e.getLocalizedMessage(), e);
			throw e;
		}
	}
}
