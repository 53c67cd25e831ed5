/*
 * Bootstrap run before the viewer: a static block installs a custom security manager and creates
 * the library directory. It then updates libraries in a progress window, closes the window and
 * passes the same arguments to `Main.main`. Any failure is shown in an error dialog.
 */
package com.zennoza.qwebreader;

import com.zennoza.qwebreader.gui.PreProcessViewer;
import com.zennoza.qwebreader.util.Constant;
import com.zennoza.qwebreader.util.CustomSecurityManager;
import com.zennoza.qwebreader.util.UpgradeLibsUtil;

import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class PreMain {
	
	
	static
	{
		System.setSecurityManager(new CustomSecurityManager());
		
		File workDir = new File(Constant.READER_LIBS_DIRECTORY);
		workDir.mkdirs();
		
	}
	
	public static void main(String[] args)
	{

		PreProcessViewer preMain = null;
		
		try {

			preMain = new PreProcessViewer(false);
			
			preMain.addStepInfo("Iniciando actualizaci\ufffdn autom\ufffdtica. ");
			String readerLibs = System.getProperty(Constant.SYSTEM_PROPERTY_READER_LIBS);
			// The update runs only when the system property lists libraries (comma-separated);
			// `args[1]` is passed as the remote source.
			if (readerLibs != null)
				UpgradeLibsUtil.readRemoteLibs(preMain, args[1], Arrays.asList(readerLibs.split(",")));
			
			preMain.close();

			Main.main(args);			
			
		} catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,"No se puede iniciar la visualizaci\ufffdn debido a: "+e.getLocalizedMessage(), "Error",JOptionPane.ERROR_MESSAGE);							
		} finally
		{			
			preMain.close();
		}
				
	}

}
