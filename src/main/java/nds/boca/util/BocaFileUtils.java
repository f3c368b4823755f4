/*
 * Static helpers for the app's private storage. savePortrait and writeTextFile write a bitmap or a
 * string into the app's private files directory, and getMimeType guesses a content type from a
 * file name. initGalleryDir wipes and recreates the directory at MainActivity.appPath using
 * deleteRecursive. The methods share no state.
 */
package nds.boca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLConnection;

import app.boca.MainActivity;

public class BocaFileUtils {

	/**
	 * Picks the file name from portraitType: 2 and 3 get their own names, and any other value
	 * falls back to the exception name. The bitmap is always written as JPEG at quality 50 over
	 * any existing file, and 0 is returned whenever no IOException is thrown.
	 */
	public static int savePortrait(Context cxt, Bitmap bitmap, int portraitType)throws IOException
	{
		String filename="portrait_exception.png";
		switch(portraitType)
		{
		case 0x2:
			filename = "patient_portrait_upload.jpeg";
			break;
		case 0x3:
			filename = "patient_photo_upload.jpg";
			break;
		}
		File portraitFile = cxt.getFileStreamPath(filename);
		if (portraitFile.exists() == true) Logger.debug("BocaFileUtils", "MFU<--file exist = ["+portraitFile.getPath()+"]");
		else Logger.debug("BocaFileUtils", "MFU<-- mkdir:["+	portraitFile.getPath()+"]");
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 5;
		
		FileOutputStream fos = new FileOutputStream(portraitFile);          
		bitmap.compress(CompressFormat.JPEG, 50, fos);
		fos.flush();
		fos.close();    		

		Logger.debug("BocaFileUtils", "MFU<--portrait is saved in dir=["+	portraitFile.getPath()+"]");

		return 0;
	}

	/**
	 * Looks the name up by its extension in the JDK's file name map and returns null when the
	 * extension is unknown.
	 */
	public static String getMimeType(String fileUrl)
	{
		return URLConnection.getFileNameMap().getContentTypeFor(fileUrl);
	}
	
	public static void writeTextFile(Context cxt, String data, String fileName)
	{
		File cFile= cxt.getFileStreamPath(fileName);
		if (cFile.exists() == true) Logger.debug("BocaFileUtils", "BocaFileUtils<-----file exist\t=["+cFile.getPath()+"]");
		else Logger.debug("BocaFileUtils", "BocaFileUtils<-----file create\t=["+cFile.getPath()+"]");;
			
		// MODE_PRIVATE replaces any earlier contents, and a write failure is only logged, so
		// callers cannot tell it happened.
		try {
			OutputStreamWriter out = new OutputStreamWriter(cxt.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.write(data);
			out.close();
		} catch (IOException e) {
			Logger.error("Exception", "Write fail to file: " + e.toString());
		} 		
		return;
	}	
	
	// Deleting the entire directory tree
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
		{
			// Children are removed first because File.delete does not remove a non-empty
			// directory.
			for (String childFile: fileOrDirectory.list()) {
				deleteRecursive(new File(fileOrDirectory, childFile));
			}
		}
		fileOrDirectory.delete();
	}

	public static boolean initGalleryDir()
	{
		boolean isMadeDir;
     	
     	File galleryDirFile = new File(MainActivity.appPath);
        if (galleryDirFile.exists())  
        {   // delete the existing directory
        	deleteRecursive (galleryDirFile);
    		Logger.debug("BocaFileUtils", "BocaFileUtils<---- init_Gallery_Dir() exist dir= ["+ galleryDirFile.getPath() +"] is deleted completely.");
       	}
        
        // The result is the answer from mkdirs, which is false if the directory could not be
        // created.
        isMadeDir = galleryDirFile.mkdirs();
		Logger.debug("BocaFileUtils", "BocaFileUtils<---- init_Gallery_Dir() clean mkdir:["+galleryDirFile.getPath()+"] "+isMadeDir);
		return isMadeDir;
     }          
}
