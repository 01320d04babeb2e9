/*
 * Base for Serializable wrappers that store their content as bytes produced by a plugin-loaded
 * proxy. initializeProxy encodes a content object into contentBytes using one 32000-byte
 * LinkedBuffer that all instances share, held softly so the collector may reclaim it between uses.
 * convertProxy asks the proxy to rebuild content from the subclass's get() result and those bytes,
 * and returns get() unchanged when the plugin could not be loaded. contentBytes is the only
 * instance field this class adds to Java serialization.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.outerspace.LinkedBuffer;
import com.teltano.loochadroid.outerspace.SerializeProxyInterface;
import com.teltano.loochadroid.utils.DexPluginLoader;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public abstract class SerializeProxy<E> implements Serializable {

	private static final long serialVersionUID = -3359780085809863498L;
	/**
	 * Static and soft, so one buffer serves every instance and survives only as long as memory
	 * allows.
	 */
	private static SoftReference<LinkedBuffer> sharedBuffer = null;
	private static SerializeProxyInterface proxyInstance = null;

	/**
	 * The plugin class is loaded lazily under the class lock. A failed load leaves null, which
	 * makes the next call try again.
	 */
	private synchronized static SerializeProxyInterface getProxyInstance() {
		if (proxyInstance == null) {
			try {
				proxyInstance = (SerializeProxyInterface) DexPluginLoader
						.getInstance().loadClassInstance(
								"loochaprotobuf.jar",
								"com.teltano.loochadroid.innerspace.SerializeProxyImpl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return proxyInstance;
	}

	private byte[] contentBytes;

	public void initializeProxy(E content) {
		// The class lock keeps two instances from encoding into the shared buffer at the same
		// time, and clear resets it before reuse.
		synchronized (SerializeProxy.class) {
			LinkedBuffer buffer = null;
			if (sharedBuffer != null && (buffer = sharedBuffer.get()) != null) {
				buffer.clear();
			} else {
				// A new buffer is made when none exists yet or when the soft reference has been
				// cleared.
				buffer = LinkedBuffer.allocate(32000);// 32K
				sharedBuffer = new SoftReference<LinkedBuffer>(buffer);
			}
			SerializeProxyInterface proxyInstance = getProxyInstance();
			if (proxyInstance != null) {
				// Without a proxy, contentBytes keeps its previous value, which is null for a new
				// instance.
				contentBytes = proxyInstance.toByteArray(content, buffer);
			}
		}
	}

	protected abstract E get();

	public E convertProxy() {
		E _content = get();
		SerializeProxyInterface proxyInstance = getProxyInstance();
		if (proxyInstance != null) {
			return (E) proxyInstance.convertProxy(_content, contentBytes);
		} else {
			return _content;
		}
	}

	public byte[] getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(byte[] contentBytes) {
		this.contentBytes = contentBytes;
	}
}
