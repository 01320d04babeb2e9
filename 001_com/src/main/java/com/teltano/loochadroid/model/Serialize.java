/*
 * Static facade that hands serialization to an implementation loaded at runtime from
 * loochaprotobuf.jar through DexPluginLoader; the implementation is created lazily and cached.
 * toByteArray falls back to an empty array when loading failed, while writeTo and both toObject
 * overloads throw NullPointerException in that case.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.outerspace.SerializeInterface;
import com.teltano.loochadroid.utils.DexPluginLoader;
import com.teltano.loochadroid.utils.RetryingFileOutputStream;

import java.io.File;

/**
 * 序列化接口ser
 * 
 */
public class Serialize {

	private static SerializeInterface serializer = null;

	/**
	 * Synchronized so that concurrent first callers load the class only once. A failed load is
	 * logged and leaves null, so the next call tries to load again.
	 */
	private synchronized static SerializeInterface getSerializer() {
		try {
			if (serializer == null) {
				serializer = (SerializeInterface) DexPluginLoader
						.getInstance().loadClassInstance(
								"loochaprotobuf.jar",
								"com.teltano.loochadroid.innerspace.SerializeImpl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serializer;
	}

	public static byte[] toByteArray(Object obj) {
		SerializeInterface serializer = getSerializer();
		// An empty array cannot be told apart from a real empty payload, so callers cannot detect
		// the missing serializer from this result.
		return serializer != null ? serializer.toByteArray(obj) : new byte[0];
	}

	public static Object toObject(byte[] buffer, Class<?> cls) throws Exception {
		SerializeInterface serializer = getSerializer();
		if (serializer == null) {
			throw new NullPointerException("SerializeInterface not initialized");
		}
		return serializer.toObject(buffer, cls);
	}

	public static int writeTo(File file, Object obj) throws Exception {
		SerializeInterface serializer = getSerializer();
		if (serializer == null) {
			throw new NullPointerException("SerializeInterface not initialized");
		}
		// 每次都重新写入
		if (file.exists()) {
			// The result of delete is not checked, and writing proceeds through a
			// RetryingFileOutputStream either way.
			file.delete();
		}
		return serializer.writeTo(new RetryingFileOutputStream(file), obj);
	}

	public static Object toObject(File file, Class<?> cls) throws Exception {
		SerializeInterface serializer = getSerializer();
		if (serializer == null) {
			throw new NullPointerException("SerializeInterface not initialized");
		}
		return serializer.toObject(file, cls);
	}

}
