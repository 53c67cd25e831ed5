/*
 * Builds the reader's main window: a toolbar whose buttons all send their action command to one
 * shared ToolBarListener, a page-number field, a total label, and a scrollable label for the page
 * image. Two PDFExtractPage instances are prepared, one for the document and one for the signers
 * sheet. The listener reaches both, and the widgets, through the getters. The constructor extracts
 * page 1 of the document so the total is known before the frame is shown. Showing any page goes
 * through showPage, and numeroPaginaValue holds the current 1-based page.
 */
package com.zennoza.qwebreader.gui;

import com.zennoza.qwebreader.gui.listener.TextFieldPageNumberListener;
import com.zennoza.qwebreader.gui.listener.ToolBarListener;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.PDFExtractPage;
import com.zennoza.qwebreader.util.ParametersViewer;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Ventana principal del visor: barra de botones, numero de pagina, total de paginas y la pagina.
 */
public class PDFViewer extends JFrame {
	private static final long serialVersionUID = 1L;

	private final ParametersViewer parameters;
	/** Un solo controlador para todos los botones: guarda el estado de la vista. */
	private final ToolBarListener toolBarListener = new ToolBarListener(this);
	/**
	 * Extractor for the main document; its path is Constant.TEMP_DIRECTORY joined to the name by
	 * plain concatenation, so that constant must end with a separator.
	 */
	private final PDFExtractPage extractPageImagesDocument;
	/**
	 * Extractor for the signers sheet, built the same way from the signers document name.
	 */
	private final PDFExtractPage extractPageImagesFirmantes;
	private final JTextField numeroPagina = new JTextField(4);
	private final JLabel total = new JLabel();
	/**
	 * Holds the page image; it sits inside scrollPagina so pages larger than the window can be
	 * scrolled.
	 */
	private final JLabel pagina = new JLabel();
	private final JScrollPane scrollPagina = new JScrollPane(pagina);
	/**
	 * Kept so the listener can enable or disable these three buttons when the view changes between
	 * document and signers sheet.
	 */
	private final JButton btnPrint;
	private final JButton btnDoc;
	private final JButton btnSigner;
	/**
	 * Starts at 1 because the first page shown is page 1.
	 */
	private int numeroPaginaValue = 1;

	public PDFViewer(ParametersViewer parameters) {
		super(Constant.VISOR_TITLE);
		this.parameters = parameters;
		extractPageImagesDocument = new PDFExtractPage(Constant.TEMP_DIRECTORY + parameters.getDocumentName(),
				parameters.getDocumentNameWithOutExtension());
		extractPageImagesFirmantes = new PDFExtractPage(Constant.TEMP_DIRECTORY + parameters.getSignersDocumentName(),
				parameters.getSignersDocumentNameWithOutExtension());

		JToolBar toolBar = new JToolBar();
		// The order of these calls sets the toolbar's component order: print 0, document 1,
		// signers 2, up 3, down 4, page field 5. ViewerTest reaches the field as component 5, so
		// inserting anything earlier shifts that index.
		btnPrint = addButton(toolBar, Constant.icoPrint, ToolBarListener.ACTION_COMMAND_IMPRIMIR);
		btnDoc = addButton(toolBar, Constant.icoDoc, ToolBarListener.ACTION_COMMAND_VER_DOCUMENTO);
		btnSigner = addButton(toolBar, Constant.icoPencil, ToolBarListener.ACTION_COMMAND_HOJA_FIRMANTES);
		addButton(toolBar, Constant.icoArrowUp, ToolBarListener.ACTION_COMMAND_PAGINA_ANTERIOR);
		addButton(toolBar, Constant.icoArrowDown, ToolBarListener.ACTION_COMMAND_PAGINA_SIGUIENTE);
		toolBar.add(numeroPagina);
		toolBar.add(new JLabel(" / "));
		toolBar.add(total);
		toolBar.addSeparator();
		addButton(toolBar, Constant.icoCopy, ToolBarListener.ACTION_COMMAND_COPIAR_CONTENIDO);
		addButton(toolBar, Constant.icoFullPage, ToolBarListener.ACTION_COMMAND_VER_PAGINA_TAMANO_COMPLETO);
		addButton(toolBar, Constant.icoWidthPage, ToolBarListener.ACTION_COMMAND_VER_PAGINA_AJUSTADA_PANTALLA);
		addButton(toolBar, Constant.icoZoomInPage, ToolBarListener.ACTION_COMMAND_ZOOM_IN_PANTALLA);
		addButton(toolBar, Constant.icoZoomOutPage, ToolBarListener.ACTION_COMMAND_ZOOM_OUT_PANTALLA);
		// The document is what shows first, so only the button that switches back to it starts
		// disabled.
		btnDoc.setEnabled(false);
		// Without this, the toolbar's layout would widen the field to fill the spare space.
		numeroPagina.setMaximumSize(numeroPagina.getPreferredSize());
		// Pressing Enter in the field goes to TextFieldPageNumberListener instead of the shared
		// toolbar listener.
		numeroPagina.addActionListener(new TextFieldPageNumberListener(this));

		// The frame's content pane uses BorderLayout, so the toolbar sits on top and the page
		// fills the rest.
		add(toolBar, BorderLayout.NORTH);
		add(scrollPagina, BorderLayout.CENTER);
		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1000, 800);
		setLocationRelativeTo(null);

		// La primera extraccion cuenta las paginas del documento
		extractPageImagesDocument.extractPageAsImage(1);
		total.setText(Integer.toString(extractPageImagesDocument.getNumberOfPages()));
		// Shown last, so the frame first appears with the total already filled in.
		setVisible(true);
	}

	/**
	 * Every button gets the same listener, which tells buttons apart only by the action command
	 * set here; the button is returned so the caller can keep the ones it must toggle later.
	 */
	private JButton addButton(JToolBar toolBar, Icon icon, String actionCommand) {
		JButton button = new JButton(icon);
		button.setActionCommand(actionCommand);
		button.addActionListener(toolBarListener);
		toolBar.add(button);
		return button;
	}

	/**
	 * The listener holds the view state (which document and which size), so page display is
	 * delegated to it.
	 */
	public void showPage(int pageNum) {
		toolBarListener.showPage(pageNum);
	}

	public ParametersViewer getParameters() {
		return parameters;
	}

	public PDFExtractPage getExtractPageImagesDocument() {
		return extractPageImagesDocument;
	}

	public PDFExtractPage getExtractPageImagesFirmantes() {
		return extractPageImagesFirmantes;
	}

	public int getNumeroPaginaValue() {
		return numeroPaginaValue;
	}

	/**
	 * Updates the stored number and the visible field together, e.g. 3 sets the field text to "3",
	 * so the two never disagree.
	 */
	public void setNumeroPaginaValue(int numeroPaginaValue) {
		this.numeroPaginaValue = numeroPaginaValue;
		numeroPagina.setText(Integer.toString(numeroPaginaValue));
	}

	public JLabel getTotal() {
		return total;
	}

	public JLabel getPagina() {
		return pagina;
	}

	public JScrollPane getScrollPagina() {
		return scrollPagina;
	}

	public JButton getBtnPrint() {
		return btnPrint;
	}

	public JButton getBtnDoc() {
		return btnDoc;
	}

	public JButton getBtnSigner() {
		return btnSigner;
	}
}
