/*
 * Static helpers that store one string value in a file. Createfile makes the directory and an
 * empty file, WriteToSd replaces the file's content with UTF-8 text, and ReadFile returns the last
 * line. Each one catches every exception and only prints it, so callers get no error signal and
 * ReadFile falls back to "".
 */
package com.seldetix.personaltailor;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Ioclass {
	
	public static void Createfile(String rootpath,String filename)
	{
		try {
			File root;
			root = new File(rootpath);
			String sdcardExist = Environment.getExternalStorageState();
			if (sdcardExist != null)
		    {
		     root.mkdirs();
		     File f=new File(rootpath, filename);
		     // createNewFile leaves an existing file untouched, so calling this before every write
		     // keeps earlier content until WriteToSd overwrites it.
		     f.createNewFile();	    
		    }
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	}


	public static void WriteToSd(String text,String filename)
	{
		try {
			// Opened without append, so the file holds only the latest text.
			FileOutputStream fos = new FileOutputStream(filename);
			fos.write(text.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static String ReadFile(String filename)
	{
		String temp ="";
		try {
			FileInputStream fin = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fin);
			BufferedReader bfr = new BufferedReader(isr);
			String test = "";
		    // keeps the last line of the file
		    while (true) 
		    {
		    	test= bfr.readLine();
		    	if(test==null)
		    	{
		    		break;
		    	}
		    	temp = test;
		    }
		    fin.close();
		    isr.close();
		    bfr.close();
		}catch (Exception e) {
			  e.printStackTrace();
		}
		// A file holding "12" returns "12"; an empty or unreadable file returns "".
		return temp;
	}
	
}
