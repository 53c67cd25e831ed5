package com.zennoza.qwebreader.util;

import com.zennoza.qwebreader.gui.PreProcessViewer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import javax.swing.JOptionPane;

public class UpgradeLibsUtil {
	
	private static final File fullPathJNLPLibs = new File(Constant.READER_LIBS_DIRECTORY);

	public static void readRemoteLibs(PreProcessViewer preMain, String baseServerURL, List<String> jarNames){
		for (String jarFile : jarNames) {
			try{		
				File jar = new File(fullPathJNLPLibs.getAbsolutePath() + File.separator + jarFile);
				if (!jar.exists()) {
					DocumentUtil.getDocumentFromUrlNoLog(jar.getAbsolutePath(),
							baseServerURL + "/" + Constant.READER_LIBS_SERVER_DIR + "/" + jarFile);
					preMain.addStepInfo("Finalizada descarga de libreria: " + jarFile);
				}
			} catch(Exception e){
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error en lectura remota de archivo: " + jarFile,"Error",JOptionPane.ERROR_MESSAGE);	
			} 
		}
		loadLibsDirIntoClasspath(preMain, jarNames);
	}


	/**
	 * Carga los jars indicados del directorio de JNLP en el classpath
	 */
	public static void loadLibsDirIntoClasspath(PreProcessViewer preMain, List<String> jarNames){
		try {
			URL url;
			System.out.println("Preparando " + fullPathJNLPLibs.getAbsolutePath());
			
			//Revisa que exista la carpeta de Jnlp donde el usuario desea instalar los jar de QWebEditor
			if (fullPathJNLPLibs.exists()){
				for (String jar : jarNames) {
					
					//Obtiene el jar
					File jarFile = new File(fullPathJNLPLibs.getAbsolutePath() + File.separator + jar);	
					//Obtiene la dirección URL del jar descargado
					url = jarFile.toURI().toURL();			
					//Agrega el jar al ClassLoader mediante el método addURL
					URLClassLoader urlClassLoader = (URLClassLoader) UpgradeLibsUtil.class.getClassLoader();
					Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });					
					method.setAccessible(true);
					method.invoke(urlClassLoader, url);		
					//Imprime en consola el jar dado
					System.out.println("Agregado " + jarFile.getName() + " al classpath");	
					preMain.addStepInfo("Agregado " + jarFile.getName() + " al classpath");
					
				}
			}
		} catch (Throwable e){
			e.printStackTrace();
		}		
	}
	
	
}
