/*
 * Uploads one local file to a server as a multipart HTTP POST from a Runnable, so the upload can
 * run on its own thread. The target URL is the server base plus the uploadCache.do endpoint, with
 * the version id as a query parameter. The file goes in the part named nameCache with a PDF
 * content type. Exceptions are logged rather than thrown, so the finishing message is logged on
 * success and on failure.
 */
package com.zennoza.qwebreader.upload;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class ThreadUploadVersion implements Runnable{

	private static final Logger log = Logger.getLogger(ThreadUploadVersion.class);

	private String server;
	private String file;
	private String idVersion;
	
	public ThreadUploadVersion(String server,String file,String idVersion) {
		super();
		this.server = server;
		this.file = file;
		this.idVersion = idVersion;
	}




	@Override
	public void run() {
		try {
			try {
				wait();
			} catch (Exception e) {
			}

			// The endpoint name is appended with no separator, so server must end with one; a base
			// ending in "/app/" and idVersion "7" give ".../app/uploadCache.do?idVersion=7".
			String url = server.concat("uploadCache.do?idVersion=").concat(idVersion);
			log.info("Iniciando upload de archivo " + file + " al url=" + url);
			File archivo = new File(file);
	    
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					"http.protocol.version", HttpVersion.HTTP_1_1);
			HttpPost post = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
		    FileBody filetmp = new FileBody(archivo,"application/pdf");
		    entity.addPart("nameCache", filetmp);
		    post.setEntity(entity);
		    try {
		    	// The response body is read to the end and discarded before the connection manager
		    	// is shut down.
		    	EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		    } finally {
		    	// The client is created for each upload, so its connections are released here
		    	// whether or not execute succeeded.
		    	client.getConnectionManager().shutdown();
		    }
		} catch (Exception e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
		}
		log.info("Finalizado upload de archivo " + file);
		try {
			 notifyAll();
			} catch(Throwable t) {} 
	}//metodo run
}
