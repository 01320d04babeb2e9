/*
 * Packs the campus error log into log.zip in the temp directory as a single entry named "log", and
 * deletes the source log after a full copy. SupportReqFile opens the archive and keeps the zip
 * stream in a field, then writeLog fills and closes it. On success the archive File is returned;
 * if writing fails, the partial zip is deleted and null is returned.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.LoochaCookie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportReq {

	File file ;
	ZipOutputStream zOut ;
	public File SupportReqFile(){
		
//		1、压缩zip文件夹，
		file = new File(LoochaCookie.tmpDir , "log.zip");
		// The old archive is removed so each request starts from a fresh file.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fileOut = null ;
		try {
			fileOut = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Returns null when the archive file cannot be opened.
			return null;
		}
		zOut = new ZipOutputStream(fileOut);

		try {
			writeLog();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// Covers failures before writeLog's try block, such as a missing log file at the
				// FileInputStream, where the finally block never runs.
				zOut.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			file.delete();
			return null;
		}

		return file;
	}
	private void writeLog() throws IOException {
		ZipEntry ze = new ZipEntry("log");
		zOut.putNextEntry(ze);
		// A missing log raises FileNotFoundException, which the caller handles as an IOException.
		FileInputStream fio =new FileInputStream(LoochaCookie.campusErrorLogPath);
        try {
        	// at least one byte, otherwise read() keeps returning 0 for an empty log
        	byte by[]=new byte[Math.max(fio.available(), 1024)];
        	int c;  
       	 	while( (c=fio.read(by))!= -1){  
       	 		zOut.write(by, 0, c);  
       	 	}  	 	
		} catch (Exception e) {
			e.printStackTrace();
			// Non-IO exceptions are wrapped so that the caller's single IOException handler runs.
			throw new IOException(e);
		}finally{
			// The archive is finished even when copying failed midway; the source log is deleted
			// only after a full copy.
			fio.close();
			zOut.flush();
	        zOut.finish();
	        zOut.close();
		}
		// Reached only when the copy threw nothing, because the error path rethrows first.
		File f2 = new File(LoochaCookie.campusErrorLogPath);
		if (f2.isFile() && f2.exists()) {
			f2.delete();
		}
       
	}

}
