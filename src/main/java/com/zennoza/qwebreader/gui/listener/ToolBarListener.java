package com.zennoza.qwebreader.gui.listener;

import com.zennoza.qwebreader.document.SetUpConversion;
import com.zennoza.qwebreader.gui.PDFViewer;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.PDFExtractPage;
import com.zennoza.qwebreader.util.ResizeImageUtil;
import com.zennoza.qwebreader.util.print.QwebPrintJobManager;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * Clase controladora para eventos del panel con botones de la ventana principal
 * Imprimir, ver documento, ver hoja de firmantes, página anterior, siguiente,
 * etc.   
 *
 */
public class ToolBarListener implements ActionListener {
	private static final Logger log = Logger.getLogger(ToolBarListener.class);
	
	private static final Border PAGE_BORDER = BorderFactory.createEmptyBorder(5,5,5,5);
	
	/**
	 * Static, so the zoom offset is shared by every instance. It is a pixel offset added to the
	 * window width, and showPage resets it to 0 so zoom always starts from the unzoomed width.
	 */
	private static int ZOOM_SIZE_CURRENT=0;
	
	private static final int ZOOM_SIZE_FACTOR=200;
	
	// Define a constant for each button that also functions as an action command.
	public static final String ACTION_COMMAND_IMPRIMIR = "imprimir";    /*icono de impresora*/
	public static final String ACTION_COMMAND_VER_DOCUMENTO = "verDocumento";     /*icono de documento*/
	public static final String ACTION_COMMAND_HOJA_FIRMANTES = "hojaFirmantes";   /*icono hoja de firmas - editar*/
	
	public static final String ACTION_COMMAND_PAGINA_ANTERIOR = "irAPaginaAnterior";   /*boton ir anterior*/
	public static final String ACTION_COMMAND_PAGINA_SIGUIENTE = "irAPaginaSiguiente";     /*boton ir adelante*/
	
	public static final String ACTION_COMMAND_COPIAR_CONTENIDO= "copiarContenido";     /*boton copiar el contenido de la página como texto*/
	
	public static final String ACTION_COMMAND_VER_PAGINA_TAMANO_COMPLETO = "verAPantallaCompleta";   /*icono de ir a página completa*/
	public static final String ACTION_COMMAND_VER_PAGINA_AJUSTADA_PANTALLA = "verAjustadaAPantalla";   /*icono de ir a página ajustada a pantalla*/
	
	public static final String ACTION_COMMAND_ZOOM_IN_PANTALLA = "zoomInPantalla";   /*icono zoom in pantalla*/
	public static final String ACTION_COMMAND_ZOOM_OUT_PANTALLA = "zoomOutPantalla";   /*icono zoom out pantalla*/
	 
	/**
	 * Chooses which extractor showPage, zoom and copy read from, and which files are printed.
	 */
	private boolean seeingDocument = true;	//true: estoy viendo el documento, false: estoy viendo la hoja de firmantes 	
	
	private boolean isFullPage = true;	//true: ver al tamaño completo (vertical scroll), false: ajustar a pantalla
	
	private PDFViewer ventana;
	
	/**
	 * Static flag, read here only for the print log message.
	 */
	private static boolean IS_VIEW_SIGNER=false;
	
	public ToolBarListener(PDFViewer ventana) {
		this.ventana = ventana;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		if (ACTION_COMMAND_PAGINA_SIGUIENTE.equals(event.getActionCommand())) {
			log.info("Peticion de ver pagina siguiente");
			// showPage checks the range, so next on the last page or previous on page 1 only logs
			// an error.
			showPage(ventana.getNumeroPaginaValue() + 1);
		}
		else
		if (ACTION_COMMAND_PAGINA_ANTERIOR.equals(event.getActionCommand())) {
			log.info("Peticion de ver pagina anterior");		
			showPage(ventana.getNumeroPaginaValue() - 1);
		}
		else
		if (ACTION_COMMAND_VER_DOCUMENTO.equals(event.getActionCommand())) {
			log.info("Peticion de ver pagina del documento");
			IS_VIEW_SIGNER = false;
			seeingDocument = true;
			ventana.getBtnSigner().setEnabled(true);
			ventana.getBtnDoc().setEnabled(false);
			try {
				// Reuses the current page number, which was set to 1 when the signers sheet was
				// opened.
				showPage(ventana.getNumeroPaginaValue());
				ventana.getTotal().setText(Integer.toString(ventana.getExtractPageImagesDocument().getNumberOfPages())); 
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(null, "La pagina del documento no fue encontrada");
				log.error("Error: " + e1.getLocalizedMessage(), e1);
			}
		}
		else
		if (ACTION_COMMAND_HOJA_FIRMANTES.equals(event.getActionCommand())) {
			log.info("Peticion de ver hoja de firmantes");
			IS_VIEW_SIGNER = true;
			try {
				// The signers sheet must be loaded before its first page can be extracted.
				SetUpConversion.loadFirmantes(ventana.getParameters());
				if (!ventana.getExtractPageImagesFirmantes().extractPageAsImage(1)) {
					throw new FileNotFoundException(ventana.getParameters().getSignersDocumentName());
				}
				seeingDocument = false;		
				ventana.getBtnSigner().setEnabled(false);
				ventana.getBtnDoc().setEnabled(true);
				ventana.getTotal().setText(Integer.toString(ventana.getExtractPageImagesFirmantes().getNumberOfPages()));
				ventana.setNumeroPaginaValue(1);
				showPage(1);
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(null, "La pagina de firmantes no fue encontrada");
				log.error("Error: " + e1.getLocalizedMessage(), e1);
			}
			
		}
		else
		if (ACTION_COMMAND_VER_PAGINA_TAMANO_COMPLETO.equals(event.getActionCommand())) {
			log.info("Peticion para ver pagina a tamano completo");
			isFullPage = true;	//dándole clic a ver tamaño full
			showPage(ventana.getNumeroPaginaValue());			
		}
		else
		if (ACTION_COMMAND_VER_PAGINA_AJUSTADA_PANTALLA.equals(event.getActionCommand())) {
			log.info("Peticion para ver pagina a tamano ajustado de pantalla");
			isFullPage = false;	//dándole clic a ajustar a pantalla
			showPage(ventana.getNumeroPaginaValue());			
		}
		else
		if (ACTION_COMMAND_IMPRIMIR.equals(event.getActionCommand())) {
			log.info("Peticion para imprimir documentos " + IS_VIEW_SIGNER + " seeingDocument="+seeingDocument);
			String doc = Constant.TEMP_DIRECTORY.concat(ventana.getParameters().getDocumentName());
			String firm = Constant.TEMP_DIRECTORY.concat(ventana.getParameters().getSignersDocumentName());
			String[] lista = null;
			String message = "Usted solo esta autorizado para imprimir "+ventana.getParameters().getProperties().getProperty("numberCopies")+" copia(s) de este documento.";
			boolean isUpdatePrinterWorkFlow=false; 
			if(!seeingDocument){
				//Solo hoja de firmantes
				log.info("Solo imprime hoja de firmantes");
				lista = new String[1];
				lista[0] = firm;
				isUpdatePrinterWorkFlow = false;
			} else {
				if (ventana.getParameters().isPrinterSigner()) {
					log.info("Puede imprimir hoja de firmantes");
					// doClick runs the signers-sheet action synchronously, so the view switches to
					// it (seeingDocument becomes false) before the print dialog appears.
					ventana.getBtnSigner().doClick();  //ir a la hoja de firmantes
					lista = new String[2];
					lista[0] = doc;
					lista[1] = firm;
				} else {
					log.info("No se imprime hoja de firmantes");
					lista = new String[1];
					lista[0] = doc;
				}
				// Only printing from the document view updates the workflow state; printing the
				// signers sheet alone does not.
				isUpdatePrinterWorkFlow = true;	//Actualiza estado de workflow
			}
			
			int	opt = JOptionPane.showConfirmDialog(null, message, "Control de Impresi\ufffdn", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			
			// Cancelling prints nothing.
			if (opt == JOptionPane.OK_OPTION){
				try {
					// The property must hold an integer; a missing or non-numeric value throws and
					// is shown as a print error.
					int numberCopies = Integer.parseInt(ventana.getParameters().
							getProperties().getProperty("numberCopies"));				
					// Disabled before the job starts so the button cannot launch a second print
					// while this one runs.
					ventana.getBtnPrint().setEnabled(false);
					QwebPrintJobManager.imprimir(lista, numberCopies, 
							ventana.getParameters(), isUpdatePrinterWorkFlow);
				} catch (Exception e) {
					log.error("Error: "+e.getLocalizedMessage(),e);
					JOptionPane.showMessageDialog(ventana, "Error en la impresion: "+e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);	
				}
			}				
		}
		else
		if (ACTION_COMMAND_COPIAR_CONTENIDO.equals(event.getActionCommand())) {
			String docText = "";
			if(seeingDocument) {
				// Page numbers are 1-based but getPageContents takes a zero-based index, e.g. page
				// 3 reads index 2.
				docText = ventana.getExtractPageImagesDocument().getPageContents(ventana.getNumeroPaginaValue() -1);
			} else {
				docText = ventana.getExtractPageImagesFirmantes().getPageContents(ventana.getNumeroPaginaValue() -1);
			}
			setClipboardContents(docText);
			JOptionPane.showMessageDialog(null, "El texto de la p\ufffdgina se copi\ufffd en el portapapeles.");
		}
		else
		if (ACTION_COMMAND_ZOOM_IN_PANTALLA.equals(event.getActionCommand())) {
			log.info("Peticion para hacer zoom in de pantalla");
			zoom(ventana.getNumeroPaginaValue(), true);			
		}
		else
		if (ACTION_COMMAND_ZOOM_OUT_PANTALLA.equals(event.getActionCommand())) {
			log.info("Peticion para hacer zoom out de pantalla");
			zoom(ventana.getNumeroPaginaValue(), false);			
		}
		
	}
	
	/**
	 * Mostrar página de acuerdo al número de página enviada
	 * @param pageNum
	 */
	public void showPage(int pageNum) {
		PDFExtractPage extractorImagenes = ventana.getExtractPageImagesDocument();
		if(!seeingDocument){
			extractorImagenes = ventana.getExtractPageImagesFirmantes();
		}
		
		// Valid pages are 1 to getNumberOfPages() of the extractor in use; anything else is only
		// logged.
		if (pageNum > 0 && pageNum <= extractorImagenes.getNumberOfPages()) {
			ventana.setNumeroPaginaValue(pageNum);
			int width = 0;
			int height = 0;
			double aspectRatio = 1.0;	//ancho sobre alto
			BufferedImage pageImage = null;
			try {
				// The page must be extracted before getPageAsImage can return it.
				extractorImagenes.extractPageAsImage(pageNum);
				pageImage = extractorImagenes.getPageAsImage(pageNum);
				// buscar un tamaño para ajustar al ancho de la ventana antes de cargar
				width = pageImage.getWidth();
				height = pageImage.getHeight();
				// The cast avoids integer division, e.g. 600/800 gives 0 as int but 0.75 as
				// double.
				aspectRatio = (double) pageImage.getWidth()/pageImage.getHeight();
				log.info("Size original de la pagina " + pageNum+", w="+width+", h="+height + ", aspectRatio="+aspectRatio);
				//Indicar a zoom que la página se cargo con tamaño 0
				ZOOM_SIZE_CURRENT=0;
				// Only stretches when the window is wider than the page, e.g. window 1000 and
				// image 800 give width 1000. In fit-to-screen mode the original image size is
				// kept.
				if (isFullPage && ventana.getSize().getWidth() > width ) {
					width = (int)ventana.getSize().getWidth();
					if(aspectRatio>1){
						height = (int)(width/aspectRatio);
					} else {
						height = (int)(width/aspectRatio);
					}
					log.info("Dimensiones full para la pagina " + pageNum+", w="+width+", h="+height);
				}
				
				// Only enlarges; a page wider than the window is shown at its original size.
				if(width > pageImage.getWidth()) {					
					pageImage = ResizeImageUtil.resizeImageWithHint(pageImage, width, height); // resize imagen
				}
				ventana.getPagina().setIcon(new ImageIcon(pageImage));
				ventana.getPagina().setHorizontalAlignment(SwingConstants.CENTER);
				ventana.getPagina().setOpaque(true);
				ventana.getPagina().setBackground(Color.DARK_GRAY);    //color del background
				ventana.getPagina().setBorder(PAGE_BORDER);
				ventana.getPagina().setAutoscrolls(true);	//para que haga scroll cuando es necesario
				//La barra vertical debe de estar en la parte superior
				ventana.getScrollPagina().getVerticalScrollBar().setValue(0);
				
				log.info("pagina=" + pageNum + ", width=" + width + ", height=" + height);
			}
			catch (Exception e) {
				log.error("Error: " + e.getLocalizedMessage(), e);
			}
			pageImage = null; // liberar el objeto de memoria
			System.gc(); // ejecutar recolector de basura para liberar el espacio de memoria
		} // end if para validar el rango del número de página a mostrar
		else {
			log.error("Rango invalido para numero de pagina " + pageNum);
		}
	}

	/**
	 * Aplicar o quitar zoom a la pagina referenciada
	 * @param pageNum
	 * @param isZoomIn  true aplica zoom-in (incrementar el tamano de pagina)
	 */
	private void zoom(int pageNum, boolean isZoomIn) {
		
		PDFExtractPage extractorImagenes = ventana.getExtractPageImagesDocument();
		if(!seeingDocument){
			extractorImagenes = ventana.getExtractPageImagesFirmantes();
		}
		
		if (pageNum > 0 && pageNum <= extractorImagenes.getNumberOfPages()) {
			ventana.setNumeroPaginaValue(pageNum);
			int width = 0;
			int height = 0;
			double aspectRatio = 1.0;	//ancho sobre alto
			BufferedImage pageImage = null;
			try {
				extractorImagenes.extractPageAsImage(pageNum);
				pageImage = extractorImagenes.getPageAsImage(pageNum);
				// buscar un tamaño para ajustar al ancho de la ventana antes de cargar
				width = pageImage.getWidth();
				height = pageImage.getHeight();
				aspectRatio = (double) pageImage.getWidth()/pageImage.getHeight();
				log.info("Size original de la pagina " + pageNum+", w="+width+", h="+height + ", aspectRatio="+aspectRatio);
				
				int tempSizeOldZoom = ZOOM_SIZE_CURRENT;
				// Each click moves the offset by 200 px, e.g. two zoom-ins from a freshly shown
				// page give 400, so width = window width + 400.
				ZOOM_SIZE_CURRENT = ZOOM_SIZE_CURRENT + ((isZoomIn ? 1:-1)*ZOOM_SIZE_FACTOR);
				
				// When the page image is already wider than the window, the offset is not applied
				// and the image keeps its original width. The counter still changes.
				if ( ventana.getSize().getWidth() > width ) {
					width = (int)ventana.getSize().getWidth()+ZOOM_SIZE_CURRENT;
					if(aspectRatio>1){
						height = (int)(width/aspectRatio);
					} else {
						height = (int)(width/aspectRatio);
					}
					log.info("Dimensiones full para la pagina " + pageNum+", w="+width+", h="+height);					
				}
				// A non-positive width cannot be resized, so the counter is rolled back. For
				// example, with a 300 px window, -200 gives width 100, while -400 would give -100
				// and is reverted to -200.
				if(width>0){
					pageImage = ResizeImageUtil.resizeImageWithHint(pageImage, width, height); // resize imagen
					
					ventana.getPagina().setIcon(new ImageIcon(pageImage));
					ventana.getPagina().setHorizontalAlignment(SwingConstants.CENTER);
					ventana.getPagina().setOpaque(true);
					ventana.getPagina().setBackground(Color.DARK_GRAY);    //color del background
					ventana.getPagina().setBorder(PAGE_BORDER);
					ventana.getPagina().setAutoscrolls(true);	//para que haga scroll cuando es necesario
					//La barra vertical debe de estar en la parte superior
					ventana.getScrollPagina().getVerticalScrollBar().setValue(0);
					
					log.info("pagina=" + pageNum + ", width=" + width + ", height=" + height);
				} else {
					ZOOM_SIZE_CURRENT = tempSizeOldZoom;
					log.info("No se puede reducir mas la pagina");
				}
				
			}
			catch (Exception e) {
				log.error("Error: " + e.getLocalizedMessage(), e);
			}
			pageImage = null; // liberar el objeto de memoria
			System.gc(); // ejecutar recolector de basura para liberar el espacio de memoria
		} // end if para validar el rango del número de página a mostrar
		else {
			log.error("Rango invalido para numero de pagina " + pageNum);
		}
	}
	
	/**
	 * Copia el contenido de un String en el portapapeles del SO
	 * @param aString
	 */
	private void setClipboardContents(String aString){
	    StringSelection stringSelection = new StringSelection( aString );
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    clipboard.setContents( stringSelection, null );
	}	
	
}
