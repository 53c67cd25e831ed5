/*
 * Subclass of the PostScript printer job that forces the job's copy count to a given number. When
 * the requested count differs, it warns the user in an error dialog, corrects the count and pushes
 * the attribute set back into the job.
 */
package com.zennoza.qwebreader.util.print;

import java.awt.print.PrinterException;

import javax.print.attribute.Attribute;
import javax.print.attribute.standard.Copies;
import javax.swing.JOptionPane;

import sun.print.PSPrinterJob;

/**
 * Extension a la clase {@link PSPrinterJob} <br>
 * Clase que permite dar funcionalidad al control de la impresi\u00f3n de
 * documentos con formato PS (PostScript) <br>
 * 
 */
class QwebPSPrinterJob extends PSPrinterJob
{
	public QwebPSPrinterJob()
	{
		super();
	}
	
	public boolean fixCopiesNumber(int maxCopies)
	{
		Attribute[] attr = attributes.toArray();
		int i = 0;
		boolean mustFix = false;
		for (i = 0; i < attr.length; i++)
		{
			if (attr[i] instanceof Copies)
			{
				// Any difference triggers the correction, fewer copies as well as more: with
				// maxCopies 2, a request of 3 or of 1 shows the dialog and the count becomes 2.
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
					// Only the first Copies entry found is examined, because break ends the scan
					// after a correction.
					break;
				}
			}
		}

		// ajusta parametros de impresion

		try
		{
			// Runs whether or not a correction was made; a failure here is only printed, and the
			// method still returns mustFix.
			setAttributes(attributes);
		} catch (PrinterException e)
		{
			e.printStackTrace();
		}
		return mustFix;
	}
}
