/*
 * Persists string values as files, one per key within a scope, under the app cache directory at
 * appCacheDir/hash(scope)/page/hash(key), so raw keys and scopes never appear in the path. Values
 * are written and read as UTF-8 bytes, and all three methods build the same path, so they must
 * keep the same layout.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.provider.processor.StringStoreProcessor;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PageFileCache implements StringStoreProcessor{

	@Override
	public void putValue(String value, String key, String scope) {
		if (!TextUtils.isEmpty(value)){
			String sub1 = HashUtil.hash(scope);
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append(LoochaCookie.getAppCacheDir()).append(File.separator).append(sub1)
					.append(File.separator).append("page").append(File.separator).append(HashUtil.hash(key));
			String path = pathBuilder.toString();
			try {
				File file = FileUtils.createFile(path);
				BufferedOutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(file));
					// The bytes are encoded as UTF-8 to match the decoding in getValue.
					out.write(value.getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (out!=null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public String getValue(String key, String scope) {
		String result = null;
		String sub1 = HashUtil.hash(scope);
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(LoochaCookie.getAppCacheDir()).append(File.separator).append(sub1)
				.append(File.separator).append("page").append(File.separator).append(HashUtil.hash(key));
		String path = pathBuilder.toString();
		try {
			File file = FileUtils.createFile(path);
			RandomAccessFile reader = null;
			try {
				reader = new RandomAccessFile(file,"r");
				int fileLen = (int) reader.length();
				if (fileLen!=0){
					byte[]buffer = new byte[fileLen];
					reader.read(buffer);
					result = new String(buffer,"UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	@Override
	public void removeValue(String key, String scope) {
		String sub1 = HashUtil.hash(scope);
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(LoochaCookie.getAppCacheDir()).append(File.separator).append(sub1)
				.append(File.separator).append("page").append(File.separator).append(HashUtil.hash(key));
		String path = pathBuilder.toString();
		File file = new File(path);
		if (file.exists()){
			file.delete();
		}
	}

}
