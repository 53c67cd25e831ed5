/*
 * Subclass of the Windows printer job that forces the job's copy count to a given number. When the
 * requested count differs, it warns the user in an error dialog and corrects the count, and it
 * logs rather than throws when the updated attributes cannot be applied.
 */
package com.zennoza.qwebreader.util.print;

import java.awt.print.PrinterException;

import javax.print.attribute.Attribute;
import javax.print.attribute.standard.Copies;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sun.awt.windows.WPrinterJob;

/**
 * Extension a la clase {@link WPrinterJob} <br>
 * Clase que permite dar funcionalidad al control de la impresi\u00f3n de
 * documentos <br>
 * 
 */
class QwebWPrinterJob extends WPrinterJob
{
	private static final Logger log = Logger.getLogger(QwebWPrinterJob.class);
	
	public QwebWPrinterJob()
	{
		super();
	}
	
	public boolean fixCopiesNumber(int maxCopies)
	{
		boolean mustFix = false;
		Attribute[] attr = attributes.toArray();
		int i = 0;
		for (i = 0; i < attr.length; i++)
		{
			if (attr[i] instanceof Copies)
			{
				// Both fewer and more copies count as a mismatch; with maxCopies 1 and a request
				// of 2, the dialog uses the singular copia and the count becomes 1.
				if (maxCopies != ((Copies) attr[i]).getValue())
				{
					mustFix = true;
					String message = "Disculpe, usted solo puede imprimir ";
					if (maxCopies == 1)
					{
						message += maxCopies + " copia ";
					}
					else
					{
						message += maxCopies + " copias ";
					}
					message += "de este documento y est\ufffd indicando "
							+ ((Copies) attr[i]).getValue();
					message += ".\nPor favor, realice la correcci\ufffdn e imprima nuevamente.";
					JOptionPane.showMessageDialog(null, message,
							"Cantidad de copias es invalida",
							JOptionPane.ERROR_MESSAGE);
					attr[i] = new Copies(maxCopies);
					attributes.add(attr[i]);
					setCopies(maxCopies);
					setNativeCopies(maxCopies);
					// Only the first Copies entry is corrected; break ends the scan.
					break;
				}
			}
			
		}

		// ajusta parametros de impresion
		try
		{
			// Runs even when nothing was corrected, and the return value does not reflect whether
			// it succeeded.
			setAttributes(attributes);
		} catch (PrinterException e)
		{
			log.error("Error al ajustar parametros de impresion. Error: " + e.getLocalizedMessage(), e);
		}
		return mustFix;
	}
}
