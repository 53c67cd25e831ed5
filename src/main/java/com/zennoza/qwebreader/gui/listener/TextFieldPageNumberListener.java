/*
 * Handles Enter in the page-number field: it parses the typed text, checks it against the page
 * total shown by the viewer, and then either shows that page or warns and puts back the current
 * page number. In every case the field's text ends up selected.
 */
package com.zennoza.qwebreader.gui.listener;

import com.zennoza.qwebreader.gui.PDFViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/** 
 * Clase controladora del TextField de número de página: muestra directamente
 * la página ingresada en el panel de vista previa de imágenes del documento. 
 * 
 */
public class TextFieldPageNumberListener implements ActionListener {
	private static final Logger log = Logger.getLogger(TextFieldPageNumberListener.class);
	
	private PDFViewer ventana;
	
	public TextFieldPageNumberListener(PDFViewer ventana) {
		this.ventana = ventana;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			log.info("Se desea ir directo a la pagina " + ((JTextField)e.getSource()).getText());
			int p = Integer.parseInt(((JTextField)e.getSource()).getText());
			// The upper bound is read from the total label's text on each event. For example, with
			// a total of "10", typing 11 is rejected.
			if (p < 1 || p > Integer.parseInt(ventana.getTotal().getText())) {
				JOptionPane.showMessageDialog(null, "El n\ufffdmero de p\ufffdgina no se encuentra en el documento");
				((JTextField)e.getSource()).setText(String.valueOf(ventana.getNumeroPaginaValue()));
			} else {
				ventana.showPage(p);
			}
			
		} catch (Exception ex) {
			// Any exception lands here, including a non-numeric entry such as "abc".
			JOptionPane.showMessageDialog(null, "Por favor, ingrese un n\ufffdmero de pagina");
			ex.printStackTrace();
			((JTextField)e.getSource()).setText(String.valueOf(ventana.getNumeroPaginaValue()));
		}
		((JTextField)e.getSource()).selectAll();
	}
}
