package com.zennoza.qwebreader.util;

import com.qoppa.pdfProcess.PDFDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

// Verificar si el clear/gc no redunda en lentitud y caidas en la maquina

public class Archivo {
    private static final Logger log = Logger.getLogger(Archivo.class);
    
    public static final int BUFFER_SIZE = 8192;
    
    public static boolean delete(File file) {
        System.gc();
        return file.delete(); 
    }
    
	public static void waitCreationFile(String nameFile, int seconds){
		File arc		= new File(nameFile);
		long size 		= arc.length();
		// The size-0 exit and the stable-size exit at any size open only from poll maxSeconds
		// onward, which is at least 10. With seconds=5, maxSeconds is 10.
		int maxSeconds	= (seconds > 10 ? seconds : 10); 
		
		// Polls once per second. The file counts as written when its length is unchanged between
		// two polls.
		for(int x = 0; x < seconds; x++){
			oneSec();
			arc = new File(nameFile);
			if(arc.exists()){
				if((x+1) >= maxSeconds){
					// From poll maxSeconds onward, an empty file also ends the wait, so one that
					// never grows cannot hold the loop forever.
					if(size == 0){
						break;
					}
					if(arc.length() == size){
						log.info("Finalizando con size=[" + arc.length() + "]");
						break;
					}
				}else{
					// Before maxSeconds only a non-empty file with a stable length ends the wait.
					if(size > 0 && arc.length() == size){
						log.info("Finalizando con size=[" + arc.length() + "]");
						break;
					}
				}
				
				log.info("Sizes -> [actual: " + arc.length() + "/ anterior: "+ size + "] Realizando nuevo ciclo... " + x);
				size = arc.length();
				
				// While the file exists and is still changing, the limit is pushed one poll
				// further each time the loop nears its end. The wait therefore lasts until the
				// size settles, not just seconds polls.
				if((x+1) == seconds - 1)
					seconds++;
				
				arc = null;
				System.gc();
			}
		}
		
		PDFDocument 	document = null;
		try{
			// The size check is followed by actually opening the PDF. If that fails while the
			// file is still changing, the whole wait restarts with 10 seconds; a file that no
			// longer changes ends the wait.
			document = new PDFDocument(nameFile,null);
			log.info("Archivo verificado, aparentemente 100% escrito");
			document = null;
			}catch(Throwable e){log.info("Aun no esta completo el archivo, debemos seguir en la espera"); if(new File(nameFile).length() != size) waitCreationFile(nameFile, 10);}
		finally{
				document = null;
		}
		
		arc = null;
		System.gc();
	}
	
	public static void oneSec(){
		try {
			Thread.sleep(1000);
			} catch (InterruptedException e) {e.printStackTrace();}
	}
	
	public static void middleSec(){
		try {
			Thread.sleep(500);
			} catch (InterruptedException e) {e.printStackTrace();}
	}
	
	/**
	 * Reads the first 4 bytes and looks for "%PDF" ignoring case. A missing or unreadable file
	 * yields false.
	 */
	public static boolean isPDF(File inputFile){
	    StringBuffer data = new StringBuffer();
	    try{
	    	FileInputStream fis = new FileInputStream(inputFile);
	        int c, cont = 0;
	        while ((c = fis.read()) != -1) {
	            data.append((char) c);
	            if(cont++ > 2)
	            	break;
	        }
	        
	        fis.close();
		} catch (FileNotFoundException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}
		
		if (data.toString().toUpperCase().indexOf("%PDF")!=-1)
	        return true;
		return false;
	}
	
	public static boolean renameTo(File source, File destination){
		// Returns false without touching anything when destination already exists.
		boolean result = false;
		if(!destination.exists()){
			System.gc();
			result = source.renameTo(destination);
			
			// When a plain rename fails, the file is copied and then, only if the copy succeeded,
			// the source is deleted. The result is true only if both steps succeed.
			if(!result){
				result = true;
				result &= Archivo.copiar(source,destination);
				System.gc();
				result = result && source.delete();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the whole source was written and flushed. Any I/O error is swallowed
	 * and gives false. The closes in finally tolerate streams that were never opened.
	 */
	public static boolean copiar(File source, File destination){
		boolean resultado = false;
		FileInputStream sourceFile = null;
		BufferedOutputStream destinationFile = null;

		try {
			destination.createNewFile();
			sourceFile = new FileInputStream(source);
			destinationFile = new BufferedOutputStream(new FileOutputStream(
					destination));

			// Lectura por segmentos de 0.5Mb
			byte buffer[] = new byte[512 * 1024];
			int nbLectura;
			// Mientras no se haya leido on inputStream
			while ((nbLectura = sourceFile.read(buffer)) != -1) {
				destinationFile.write(buffer, 0, nbLectura);
			} // while()
			destinationFile.flush();
			resultado = true;
		} catch (FileNotFoundException fileNotFoundException) {
		} catch (IOException iOException) {
		} finally {
			try {
				sourceFile.close();
			} catch (Exception exception) {
			} // try - catch()

			try {
				destinationFile.close();
			} catch (Exception exception) {
			} // try - catch()

		} // finally

		return resultado;
	}
	
	public static void manySec(long s){
		try {
			Thread.sleep(1000 * s);
			} catch (InterruptedException e) {e.printStackTrace();}
	}
}
