package com.zennoza.qwebreader.gui;

import com.zennoza.qwebreader.util.Constant;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Ventana de progreso que muestra cada paso mientras se prepara el documento.
 */
public class PreProcessViewer {
	private static final Logger log = Logger.getLogger(PreProcessViewer.class);

	private final JFrame frame = new JFrame(Constant.VISOR_TITLE);
	private final JTextArea steps = new JTextArea(8, 50);

	public PreProcessViewer() {
		this(true);
	}

	/**
	 * @param visible
	 *            false registra los pasos sin mostrar la ventana
	 */
	public PreProcessViewer(boolean visible) {
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		steps.setEditable(false);
		frame.add(new JScrollPane(steps), BorderLayout.CENTER);
		frame.add(progress, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(visible);
	}

	public void addStepInfo(String step) {
		log.info(step);
		steps.append(step + "\n");
	}

	public void close() {
		frame.dispose();
	}
}
