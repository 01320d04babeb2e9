/*
 * Converts objects to and from bytes, strings, streams and files through a JsonUtilInterface
 * implementation that DexPluginLoader loads lazily from loochaprotobuf.jar. The loaded
 * implementation lives in one static field guarded by the class lock. getInstance fills that field
 * on first use, and release empties it. Every conversion funnels into toObject, toString, writeTo
 * or mergeFrom, which throw a NullPointerException when no implementation could be loaded.
 * getObject(String), getJsonString, getJsonByte and getByteObject catch errors and return null or
 * an empty array instead.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class JsonUtil {

	private static JsonUtilInterface instance = null;
	
	// drops the loaded implementation; the next call loads it again
	public synchronized static void release() {
		instance = null;
	}

	/**
	 * A failed load prints the trace and returns null, leaving the field null, so every later call
	 * tries the load again.
	 */
	private synchronized static JsonUtilInterface getInstance(){
		if(instance == null){
			try {
				instance = (JsonUtilInterface)DexPluginLoader.getInstance().loadClassInstance("loochaprotobuf.jar", "com.teltano.loochadroid.innerspace.JsonUtilImpl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public static <E> E getObject(byte[] paramArrayOfByte, Class<E> paramClass) throws Exception{
		return toObject(paramArrayOfByte, paramClass);
	}

	/**
	 * Any failure, including a missing implementation or a parse error, is printed and yields
	 * null, so callers test for null instead of catching.
	 */
	@SuppressWarnings("unchecked")
	public static<E> E getObject(String paramString, Class<E> paramClass) {
        Object result = null;
        try {
            result = getObjectInner(paramString, paramClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (E) result;
	}
	
	private static <E> E getObjectInner(String paramString, Class<E> paramClass) throws Exception{
		return toObject(paramString, paramClass);
	}
	
	@SuppressWarnings("unchecked")
	public static <E> E getObject(File paramFile, Class<E> paramClass) throws Exception{
		return toObject(paramFile, paramClass);
	}
	
	/**
	 * Returns null when serialization throws, including when the implementation is missing.
	 */
	public static String getJsonString(Object obj) {
        String result = null;
        try {
            result = getJsonStringInner(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}
	
	public static String toString(Object obj) throws Exception{
		JsonUtilInterface inst = getInstance();
		if(inst != null){
			return inst.toString(obj);
		}
		throw new NullPointerException("JsonUtilInterface not initialized");
	}

	/**
	 * Returns an empty array, never null, when serialization fails or gives an empty string. An
	 * unknown charset name falls back to the platform default encoding.
	 */
	public static byte[] getJsonByte(Object object, String charset){
		byte[] jsonByte = new byte[]{};
		String jsonString = getJsonString(object);
		if(!TextUtils.isEmpty(jsonString)){
			try {
				jsonByte = jsonString.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				jsonByte = jsonString.getBytes();
			}
		}
		return jsonByte;
	}

	/**
	 * Null or empty input returns null. The bytes are decoded with charset, or the platform
	 * default if that name is unknown, then parsed by getObject(String), which also returns null
	 * on failure.
	 */
	public static <E extends Object> E getByteObject(byte[] paramArrayOfByte, Class<E> clazz, String charset){
		String jsonStr = null;
		if(paramArrayOfByte != null && paramArrayOfByte.length != 0){
			try {
				jsonStr = new String(paramArrayOfByte,charset);
			} catch (UnsupportedEncodingException e) {
				jsonStr = new String(paramArrayOfByte);
			}
			if(!TextUtils.isEmpty(jsonStr)){
				return getObject(jsonStr, clazz);
			}
		}
		return null;
	}

    private static String getJsonStringInner(Object obj) throws Exception {
        return toString(obj);
    }

    public static void writeJsonFile(File file, Object obj) throws Exception {
        writeTo(file, obj);
    }

	/**
	 * Any existing file is deleted first. The stream is closed in finally even when writing
	 * throws.
	 */
	public static void writeTo(File file, Object obj) throws Exception{
		if(file.exists()){
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			writeTo(out, obj);
		} finally {
			out.close();
		}
	}
	
	public static void writeTo(OutputStream output, Object obj) throws IOException{
		JsonUtilInterface inst = getInstance();
		if(inst != null){
			inst.writeTo(output, obj);
			return;
		}
		throw new NullPointerException("JsonUtilInterface not initialized");
	}

	/**
	 * Encodes the string with the platform default charset, not a chosen one.
	 */
	public static <T> T toObject(String json, Class<T> clazz) throws Exception {
		return toObject(json.getBytes(),clazz);
	}

	public static <T> T toObject(byte[] data, Class<T> clazz) throws Exception {
		return toObject(data, 0, data.length, clazz);
	}
	
	/**
	 * clazz needs an accessible no-argument constructor. newInstance makes the target the
	 * implementation fills, and cast checks the result's type. Example: toObject(data, 0,
	 * data.length, Foo.class) creates a Foo, fills it from all bytes and returns it.
	 */
	public static <T> T toObject(byte[] data, int offset, int byteCount, Class<T> clazz) throws Exception {
		return clazz.cast(toObject(data, offset, byteCount, clazz.newInstance()));
	}
	
	public static Object toObject(byte[] data, int offset, int byteCount, Object obj) throws Exception {
		JsonUtilInterface inst = getInstance();
		if(inst != null){
			try{
				return inst.toObject(data, offset, byteCount, obj);
			}catch(Exception e){
				throw e;
			}
			
		}
		throw new NullPointerException("JsonUtilInterface not initialized");
	}
	
	public static Object toObject(InputStream inputStream, Object obj) throws Exception {
		JsonUtilInterface inst = getInstance();
		if(inst != null){
			return inst.toObject(inputStream, obj);
		}
		throw new NullPointerException("JsonUtilInterface not initialized");
	}

	/**
	 * The Class argument selects the toObject(InputStream, Class) overload, which creates a fresh
	 * instance to fill. The stream is closed in finally.
	 */
	public static <T> T toObject(File file, Class<T> clazz) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return clazz.cast(toObject(in, clazz));
		} finally {
			in.close();
		}
	}
	
	public static <T> T toObject(InputStream inputStream, Class<T> clazz) throws Exception {
		return clazz.cast(toObject( inputStream, clazz.newInstance()));
	}

	/**
	 * Unlike toObject, hands the Class itself to the implementation, which builds the result.
	 */
	public static <T> T mergeFrom(InputStream input, Class<T> clazz) throws Exception {
		JsonUtilInterface inst = getInstance();
		if(inst != null){
			return inst.mergeFrom(input, clazz);
		}
		throw new NullPointerException("JsonUtilInterface not initialized");
	}
}
