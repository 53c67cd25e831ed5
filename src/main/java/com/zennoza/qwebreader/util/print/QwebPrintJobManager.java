/*
 * Prints local PDF files through a printer job created by reflection, and afterwards may report
 * the printing to a server. The job class name is read once from the java.awt.printerjob property
 * when the class loads, and getPrinterJob builds a fresh job from it on every call. imprimir shows
 * one print dialog and sends every copy of every file as its own one-copy job on the chosen
 * printer. Only then does it call updatePrintFlow, which posts the document identifiers and
 * swallows any error.
 */
package com.zennoza.qwebreader.util.print;

import com.zennoza.qwebreader.util.ParametersViewer;
import com.qoppa.pdf.PrintSettings;
import com.qoppa.pdfPrint.PDFPrint;

import java.awt.AWTError;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Clase para manejar las tareas de impresion
 * 
 */
public final class QwebPrintJobManager
{
	private static final Logger log = Logger.getLogger(QwebPrintJobManager.class);

	/**
	 * getPrinterJob passes this name straight to Class.forName, so it must hold a class name, not
	 * null, when a job is requested.
	 */
	public static String printJobDefinition = null;

	static
	{
		fixPrintJobValue();
	}
	
	private QwebPrintJobManager()
	{
	}
	
	private static void fixPrintJobValue()
	{
		printJobDefinition = System.getProperty("java.awt.printerjob", null);
		log.info("Modificado Job de impresion del sistema al valor '" + printJobDefinition + "'");
	}

	/**
	 * Obtiene un trabajo de impresion del entorno
	 * 
	 * @return instancia de la clase indicada en printJobDefinition
	 */
	public static PrinterJob getPrinterJob()
	{
		// The caller's print-job permission is checked before the reflective creation runs with
		// privileges.
		SecurityManager security = System.getSecurityManager();
		if (security != null)
		{
			security.checkPrintJobAccess();
		}
		return (PrinterJob) AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				String nm = printJobDefinition;
				try
				{
					// Each reflective failure becomes an AWTError naming the class, so callers get
					// an unchecked error rather than a checked exception.
					return (PrinterJob) Class.forName(nm).newInstance();
				} catch (ClassNotFoundException e)
				{
					throw new AWTError("PrinterJob not found: " + nm);
				} catch (InstantiationException e)
				{
					throw new AWTError("Could not instantiate PrinterJob: " + nm);
				} catch (IllegalAccessException e)
				{
					throw new AWTError("Could not access PrinterJob: " + nm);
				}
			}
		});
	}
	
	/**
	 * Imprime el array de archivos y actualiza el flujo a impreso
	 * 
	 * @param lista
	 *            - lista de archivos
	 * @param copiasAImprimir
	 *            - numero de copias a imprimir
	 * @param parameters
	 *            - parametros del visor
	 */
	public static void imprimir(String lista[], int copiasAImprimir, ParametersViewer parameters, boolean isUpdatePrinterWorkFlow) throws Exception
	{
		boolean wasPrintedDocument = false;
		PageFormat pf = null;
		// The first service only seeds the job; the dialog can change it, and the copies later use
		// whatever printer the dialog left selected. An empty service array makes service[0] fail.
		PrintService[] service = PrinterJob.lookupPrintServices();
		
		PrinterJob printJob = getPrinterJob();
		printJob.setPrintService(service[0]);
		for (int i = 0; i < lista.length; i++)
		{
			log.info("Imprimiendo " + lista[i]);
			URL url = new URL("file:///".concat(lista[i]));
			
			PDFPrint pdfPrint = new PDFPrint(url, null);
	        pf = new PageFormat();
	        Paper p = new Paper();
	        // The imageable area spans the whole sheet, so the page format itself sets no margins.
	        p.setImageableArea( 0, 0, p.getWidth(), p.getHeight());
	        pf.setPaper(p);

	        boolean AutoRotate = true;
	        boolean ShrinkToMargins = true;
	        boolean ExpandToMargins = true;
	        boolean CenterInPage = true;
	        PrintSettings ps = new PrintSettings(AutoRotate, ShrinkToMargins,
	                ExpandToMargins, CenterInPage);
	        pdfPrint.setPrintSettings(ps);
	        
	        // The full count is set on the dialog job, although the loop below sends each copy
	        // separately with a count of one.
	        printJob.setCopies(copiasAImprimir);
			printJob.setPageable(pdfPrint.getPageable(printJob));
			printJob.setPrintable(pdfPrint, pf);
			// The dialog is shown only for the first file. Later files and copies reuse the
			// printer chosen there through getPrintService(). Cancelling prints no file.
			if (i == 0)
			{
				boolean ok = printJob.printDialog();
				if (!ok)
				{
					break;
				}
			}

			boolean canPrint = true;
			log.info("Copias permitidas = " + copiasAImprimir);
			// cada copia se envia como un trabajo independiente de una sola copia
			for (int x = 0; x < copiasAImprimir; x++)
			{
				// With 2 files and 3 copies this loop makes six print calls, each followed by a
				// one second pause, and the flag turns true after the first call that returns.
				PrinterJob printJobNew = getPrinterJob();
				printJobNew.setPrintService(printJob.getPrintService());
				printJobNew.setCopies(1);
				printJobNew.setPageable(pdfPrint.getPageable(printJob));
				printJobNew.setPrintable(pdfPrint, pf);
				log.info("Imprimiendo copia " + (x + 1) + " / " + copiasAImprimir);
				printJobNew.print();
				wasPrintedDocument = true;
				Thread.sleep(1000);
			}
		}
		// The server is told only when a copy was printed and the caller asked for it.
		if (wasPrintedDocument && isUpdatePrinterWorkFlow)
			updatePrintFlow(parameters);
	}

	private static void updatePrintFlow(ParametersViewer parameters)
	{
		try
		{
			StringBuffer urlPrint = new StringBuffer();
			// The action name is appended directly, so any separator it needs must already end the
			// server URL.
			urlPrint.append(parameters.getUrlServer()).append("updateImpresionAjax.do");
			log.info("Actualizando flujo de impresion: " + urlPrint);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);
			HttpPost post = new HttpPost(urlPrint.toString());
			log.info("idDocument: " + parameters.getProperties().getProperty("idDocument"));
			log.info("idVersion: " + parameters.getProperties().getProperty("idVersion"));
			log.info("idPerson: " + parameters.getProperties().getProperty("idPerson"));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("idDocument", parameters.getProperties().getProperty("idDocument")));
			nameValuePairs.add(new BasicNameValuePair("idVersion", parameters.getProperties().getProperty("idVersion")));
			// idPerson comes from the parameters' own getter, unlike the other two ids, which are
			// read from its properties.
			nameValuePairs.add(new BasicNameValuePair("idPerson", parameters.getIdPerson()));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			try
			{
				// The response body is read only to consume it; its content is not used.
				EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
			} finally
			{
				client.getConnectionManager().shutdown();
			}
			log.info("Flujo Actualizado... ");
		} catch (Exception e)
		{
			// Any failure is logged and dropped, so imprimir never fails because of the server
			// update.
			log.info("Ocurrio un error al actualizar el flujo ");
			log.error("Error: " + e.getLocalizedMessage(), e);
		}
	}
}
