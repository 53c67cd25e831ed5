package com.zennoza.qwebreader.convert;

import com.qoppa.pdfProcess.PDFDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Clase para dar operaciones reiterativas sobre archivos
 */
public class Archivo {

	private static final Logger log = Logger.getLogger(Archivo.class);

	/** Tamanyo de buffer */
	public static final int BUFFER_SIZE = 8192;

	public static boolean delete(File file) {
		System.gc();
		return file.delete();
	}
	
	/**
	 * <b>Foregound</b> 
	 *
	 * @param nameFile
	 * @param seconds
	 */
	public static void waitCreationFile(String nameFile, int seconds)
	{
		// Polls once a second until two successive reads give the same non-zero length, e.g.
		// initial length 0, then reads of 400, 900, 900 stop on the third poll.
		File arc = new File(nameFile);
		long size = arc.length();
		int maxSeconds = (seconds>10?seconds:10);					
		for (int i = 0; i < seconds; i++) {
			oneSec();
			arc = new File(nameFile);
			if (arc.exists())
			{
								
				// An existing but empty file ends the wait only after maxSeconds polls, at least
				// 10.
				if((i+1)>=maxSeconds && size == 0)
				{
					break;
				}
				if(size > 0 && arc.length() == size)
				{
					log.info("Finalizando con size=["+arc.length()+"]");
					
					break;
				}
				log.info("Sizes -> [actual: " + arc.length() + "/ anterior: " + size + "] Realizando nuevo ciclo... " + i);
				size = arc.length();					
				
				//aumentar el ciclo en 1
				if((i+1) == (seconds-1))
				{
					// While the file exists and keeps changing, the limit grows by one each pass,
					// so the loop has no fixed end.
					seconds++;
				}
				
				arc = null;
				System.gc();
			}
		}
		
		//Validación adicional
		PDFDocument document = null;
		try
		{
			// Opening the file as a PDF is the final check; a failure starts another wait of 10
			// polls only while the file is still changing.
			document = new PDFDocument(nameFile, null);
			log.info("Archivo verificado, aparentemente 100% escrito");	
			document = null;
		} catch (Throwable e)
		{
			log.info("Aun no esta completo el archivo, debemos seguir en la espera");
			if (new File(nameFile).length() != size)
				waitCreationFile(nameFile, 10);
			document = null;
		} finally {
			document = null;
		}
		
		arc = null;
		System.gc();
	}
	
	/**
	 * <b>Foregound</b> 
	 */
	public static void oneSec()
	{		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <b>Foregound</b> 
	 */
	public static void middleSec()
	{		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Metodo para verificar si un archivo es pdf o no
	 * 
	 * <b>Foregound</b> 
	 *
	 * @param inputFile
	 * @return
	 */
	public static boolean isPDF(File inputFile)
	{
		FileInputStream fis = null;
		StringBuffer data = new StringBuffer();
		try
		{
			fis = new FileInputStream(inputFile);
			int c;
			int cont = 0;
			while ((c = fis.read()) != -1)
			{
				data.append((char) c);
				// Stops after four bytes: the check runs after each append and first passes when
				// cont is 3.
				if(cont++>2)
				{
					break;
				}
			}
			fis.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}		
		
		// A missing or unreadable file leaves data empty and yields false.
		if (data.toString().toUpperCase().indexOf("%PDF")!= -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Renombrar un archivo
	 * @param source
	 * @param destination
	 * @return
	 */
	public static boolean renameTo(File source, File destination)
	{
		boolean result = false;
		// An existing destination is never overwritten; the method then returns false.
		if (!destination.exists())
		{
			System.gc();
			
			result = source.renameTo(destination);
		    	
			// Falls back to copying and deleting the source; the source is deleted only after a
			// good copy, and the result is true only when both succeed.
			if (!result)
			{
				result = true;
				result &= copiar(source, destination);
				System.gc();
				result = result && source.delete();
			}
		}
		return result;
	}
	
	/**
	 * <p>
	 * Funcion para copiar un fichero origen a un fichero destino
	 * </p>
	 * 
	 * @param source Fichero origen
	 * @param destination Fichero destino 
	 * @return indica si la copia se ha podido efectuar o no
	 */
	public static boolean copiar(File source, File destination)
	{
		boolean resultado = false;

		FileInputStream sourceFile = null;
		BufferedOutputStream destinationFile = null;

		try
		{
			// Any I/O failure returns false and may leave a partly written destination.
			destination.createNewFile();
			sourceFile = new FileInputStream(source);
			destinationFile = new BufferedOutputStream(new FileOutputStream(destination));

			int nbLecture;
			byte[] buffer = new byte[512 * 1024];
			while ((nbLecture = sourceFile.read(buffer)) != -1)
			{
				destinationFile.write(buffer, 0, nbLecture);
			}
			destinationFile.flush();

			resultado = true;
		} catch (FileNotFoundException ex)
		{
		} catch (IOException ex)
		{
		} finally
		{
			try
			{
				sourceFile.close();
			} catch (Exception ignored)
			{
			}
			try
			{
				destinationFile.close();
			} catch (Exception ignored)
			{
			}
		}
		return resultado;
	}
	
	/**
	 * <h1> <b>Foreground</b> </h1>
	 * <p>Thread.sleep en segundos</p>
	 */
	public static void manySec(long s) {
		try {
			// The sleep ends early, without rethrowing, if the thread is interrupted.
			Thread.sleep(s*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
