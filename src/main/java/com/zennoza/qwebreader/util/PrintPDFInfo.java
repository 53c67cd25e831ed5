/*
 * Stamps one or two images onto every page of a PDF and then replaces the file in place.
 * putInfoInPDF collects the images in a list: a text strip rendered from backgroundId, and a GIF
 * background copied from the classpath, chosen by copiaControlada when printWaterMark is set.
 * setBackgroundItems then writes a stamped copy next to the original, and respaldarPDFProcesado
 * deletes the original and renames the copy to the original name. tmpDirPath is joined to file
 * names by plain concatenation, so it must end with a separator, as in main.
 */
package com.zennoza.qwebreader.util;

import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class PrintPDFInfo {
	  private static final Logger log= Logger.getLogger(PrintPDFInfo.class);
	  public static final String BG_PREVIEW = "preview.gif";
	  public static final String BG_NO_CONTROLADA = "nocontrolada.gif";
	  public static final String BG_CONTROLADA = "controlada.gif";
	  private String tmpDirPath;
	  private boolean copiaControlada;
	  private String backgroundId;
	  private String nameFilePDF;
	  private boolean printWaterMark;
	  
	  public PrintPDFInfo(String tmpDirPath,boolean copiaControlada,String backgroundId,String nameFilePDF,
			  			  boolean printWaterMark){
		  this.tmpDirPath = tmpDirPath;
		  this.copiaControlada = copiaControlada;
		  this.backgroundId = backgroundId;
		  this.nameFilePDF = nameFilePDF;
		  this.printWaterMark = printWaterMark;
	  }
	  
	  /**
	   * Loads a bundled image from Constant.RESOURCES_FOLDER and draws it onto an ARGB buffer so
	   * ImageIO can write it as a GIF at tmpDirPath plus the same name; setBackgroundItems later
	   * reads that file by name. Failures are only logged, not thrown.
	   */
	  private void copyImageResourceInTmp(String nameResource){
	    	try{
				String path = tmpDirPath+nameResource;
		
				Image img = new ImageIcon(getClass().getResource(Constant.RESOURCES_FOLDER+nameResource)).getImage();
		        BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
		        Graphics2D g2 = bi.createGraphics();
		        g2.drawImage(img, 0, 0, null);
		        g2.dispose();
				ImageIO.write(bi, "gif", new File(path));
				bi.flush();
				log.info("Copiada imagen en "+path);
	    	}catch(Exception e){
	    		log.error("Error: "+e.getMessage(), e);
	    	}
	    }
	    
	    
	    /**
	     * Items are stamped in list order, so the background GIF is drawn over the code strip. If
	     * no item applies, the PDF is not touched.
	     */
	    public void putInfoInPDF() throws Exception {
	    	boolean mustRestorePDF = false;
	    	List<ItemPieDePagina> items = new LinkedList<ItemPieDePagina>();
			ItemPieDePagina oItemPieDePagina=null;
			
			// The literal text "null" counts as no code, the same as a null reference.
			if(backgroundId!=null && !"null".equals(backgroundId)){//Caso exista codigo para el documento
				mustRestorePDF=true;
				drawImage(tmpDirPath.concat("code.jpg"), backgroundId);
				// The item sits at x 0; y is 10 when a background is also printed, otherwise 0.
				// iText positions images from the page's lower-left corner, so the strip sits 10
				// units above the bottom edge in the first case.
				oItemPieDePagina = new ItemPieDePagina("code.jpg", 
													   0, 
													   printWaterMark ? 10 : 0, 
													   tmpDirPath);
    			items.add(oItemPieDePagina);
    		}
			
			if (printWaterMark){
    			mustRestorePDF=true;
    			//Se imprime el BG que identifica si es copia controlada o no
    			if(copiaControlada){
    				copyImageResourceInTmp(BG_CONTROLADA);
    				oItemPieDePagina = new ItemPieDePagina(BG_CONTROLADA, 
														   0, 
														   0, 
														   tmpDirPath);
    				items.add(oItemPieDePagina);
    			}else{
    				copyImageResourceInTmp(BG_NO_CONTROLADA);
    				oItemPieDePagina = new ItemPieDePagina(BG_NO_CONTROLADA, 
														   0, 
														   0, 
														   tmpDirPath);
    				items.add(oItemPieDePagina);
    			}
    		} 
    		// Both steps run only when at least one image was added; if setBackgroundItems throws,
    		// the original file is never deleted.
    		if(mustRestorePDF){
    			setBackgroundItems(this.nameFilePDF, items);
    			respaldarPDFProcesado();
    		}
	    }
	    
	    /**
	     * Renders the text in black bold 10-point SansSerif on a white 400x10 grayscale image,
	     * with the baseline at y 10 and x starting at 25, and saves it as a JPEG at the given
	     * path. Text wider than about 375 pixels is cut off at the right edge.
	     */
	    private void drawImage(String image,String texto){
	    	int width = 400;
			int height = 10;
			BufferedImage imagen = new BufferedImage(width, height,BufferedImage.TYPE_BYTE_GRAY);

			Graphics2D g = imagen.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);

			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);

			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.BOLD, 10)); 
			g.drawString(texto, 25, 10);
			g.dispose();

			BufferedOutputStream sos=null;
			try 
			{   
			     sos= new BufferedOutputStream( new FileOutputStream( new File(image) ) );
			     JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( sos );
			     encoder.encode(imagen);
			     imagen.flush();
			     sos.flush();
			     imagen=null;
			     log.info("Creada imagen con  el codigo del documento "+image); 
			     
			} catch( Exception e ) {
				log.error("Error creando imagen con valores  image='"+image+"', texto='"+texto+"'. Error fue: "+e.getLocalizedMessage(), e);
				return;
			}finally{
				// The close is attempted in every case, and any exception it raises is ignored.
				try{sos.close();}catch(Exception e){}
				System.gc();
			}
	    }
	    
	    /**
	     * The output name adds an underscore before the extension: "doc.pdf" becomes "doc_.pdf",
	     * and "DOC.Pdf" becomes "DOC_.PDF" through the case-insensitive branch.
	     */
	    private void setBackgroundItems(String originalPdfFileName, List<ItemPieDePagina> items) throws Exception {
	    	String pdfOut=null;   
			String fondo=null;
		    if(originalPdfFileName.endsWith(".pdf"))
		    	pdfOut=originalPdfFileName.replaceAll("\\.pdf$", "_.pdf");
		    else
		    	pdfOut=originalPdfFileName.replaceAll("(?i)\\.pdf$", "_.PDF");   
		    
		    PdfStamper pdfStamper=null;
		    BufferedOutputStream streamOut=null;
		    PdfReader pdfReader=null;
		    
			try{
			    try{
			    	pdfReader = new PdfReader(originalPdfFileName);
			    }catch(IOException e){
			    	log.error("Error: "+e.getLocalizedMessage(),e);
			    	throw e;
			    }
			    
			    // we retrieve the total number of pages
			    int n = pdfReader.getNumberOfPages();
			    
			    streamOut=new BufferedOutputStream(new FileOutputStream(pdfOut));
			    
			    // we create a stamper that writes the modified document
				pdfStamper = new PdfStamper(pdfReader, streamOut);
			    
			    PdfContentByte canvas;
			    
			    int i;
			    com.itextpdf.text.Image img;
			    for(ItemPieDePagina item: items){

			    	// A null directory falls back to tmpDirPath; every item built in putInfoInPDF
			    	// passes tmpDirPath.
			    	if(item.getRutaImg()==null)              
			    		fondo=tmpDirPath.concat(item.getFondo());
			    	else
			    		fondo=item.getRutaImg().concat(item.getFondo());

			    	img = com.itextpdf.text.Image.getInstance(fondo);
			    	// One positioned image instance is reused for every page.
			    	img.setAbsolutePosition(item.getX(), item.getY());
			    	
				    // se agrega la imagen sobre cada pagina
				    i= 1;
				    // Page numbers in iText start at 1, so the loop runs from 1 to n inclusive.
				    while (i <= n) 
				    {
				      canvas = pdfStamper.getOverContent(i);
				      canvas.addImage(img);

				      i = i + 1;
				    }  
				    
				    log.info("Anexado a "+pdfOut+", el fondo "+fondo);
			    }
			    streamOut.flush();
			    
			}catch(Exception e){
				log.error("Error: "+e.getLocalizedMessage(),e);
				 e.printStackTrace();
				 // The exception is rethrown after logging so that putInfoInPDF skips the
				 // delete-and-rename step.
				 throw e;
			}finally{	
				// Closing the stamper first completes the output file; each close is attempted on
				// its own, so one failure does not stop the others.
				try{pdfStamper.close();}catch(Exception e){}
				try{pdfReader.close();}catch(Exception e){}
				try{streamOut.close();}catch(Exception e){}
			}
	    }
	    
	    /**
		 * Realiza lo siguiente: borra el archivo nombre.pdf original
		 * y luego cambia el nombre nombre_.pdf por nombre.pdf
		 */
		private void respaldarPDFProcesado(){
			String pdfOut = null;						
			// The name must be built the same way as in setBackgroundItems, or the rename will
			// look for a file that was never written.
			if(nameFilePDF.endsWith(".pdf"))
				pdfOut = nameFilePDF.replaceAll("\\.pdf$", "_.pdf");
			else
				pdfOut = nameFilePDF.replaceAll("(?i)\\.pdf$", "_.PDF");
	    	//borrandoOriginalPDF:
			File ori = new File(nameFilePDF);		
	    	// The result of the delete is only logged, and the rename below is attempted even when
	    	// the delete fails.
	    	if(Archivo.delete(ori)){
	    		log.info("Borramos el original "+ori.getAbsolutePath());
	    	}else{
	    		log.info("Error: No Borramos el original "+ori.getAbsolutePath());
	    	}
	    	
	    	//renombrandoPDFProcesado:
	    	File des = new File(pdfOut);
	    	log.info("Moviendo "+des.getAbsolutePath()+" to "+ori.getAbsolutePath());
	    	Archivo.renameTo(des, ori);
	    	
	    	ori=null;des=null;
	    	System.gc();
    	}
	 
	    
	    /**
	     * Holds one image to stamp: its file name, its position on the page and the directory it
	     * is read from.
	     */
	    private class ItemPieDePagina {
	    	private String fondo;
	    	private int x;
	    	private int y;
	    	private String rutaImg;
	    	public ItemPieDePagina(String fondo, int x,int y,String rutaImg){
	    		this.fondo=fondo;this.x=x;this.y=y;this.rutaImg=rutaImg;
	    	}
			public String getFondo() {
				return fondo;
			}
			public int getX() {
				return x;
			}
			public int getY() {
				return y;
			}
			public String getRutaImg() {
				return rutaImg;
			}
	    }
	    
	    
	    /**
	     * Runs the whole process against fixed Windows paths with a test code string and the
	     * uncontrolled-copy background.
	     */
	    public static void main(String[] args) throws Exception {
			PrintPDFInfo pdfInfo = new 	PrintPDFInfo("C:\\qweb\\tmp\\",false,"back de prueba", "C:\\qweb\\tmp\\PieDePaginaNoSeAgrega.pdf",true);
			pdfInfo.putInfoInPDF();
		}
}
