/*
 * Loads a protobuf implementation from a plugin jar through DexPluginLoader and routes all byte
 * and Base64 conversions to it. getProtobuf caches the loaded object. If loading throws, the
 * exception is printed, instance stays null, and the next call tries again. The serializing
 * methods return an empty array when no implementation is available, while deserialization goes
 * through mergeFrom, which throws NullPointerException instead. fromBytes and fromBase64 each
 * build a fresh object through the class's no-argument constructor and merge the whole array into
 * it.
 */
package com.teltano.json;

import com.teltano.loochadroid.outerspace.ProtobufInterface;
import com.teltano.loochadroid.outerspace.Schema;
import com.teltano.loochadroid.utils.DexPluginLoader;

public class ProtobufUtils
{
    private static ProtobufInterface instance;

    /**
     * Synchronized so that concurrent first callers share one load attempt and one cached
     * instance.
     */
    private static synchronized ProtobufInterface getProtobuf()
    {
        if (null==instance)
        {
            try
            {
                instance = (ProtobufInterface) DexPluginLoader.getInstance().loadClassInstance("loochaprotobuf.jar", "com.teltano.loochadroid.innerspace.ProtobufImpl");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static byte[] toBytes(Object object)
    {
        ProtobufInterface protoBuf = getProtobuf();
        if (protoBuf != null)
        {
            return protoBuf.toByteArray(object);
        }
        return new byte[0];
    }

    public static  String toBase64(Object object)
    {
        // An empty serialization gives an empty string. Otherwise toBytes runs a second time to
        // produce the bytes that get encoded.
        return toBytes(object).length>0?net.iharder.Base64.encodeBytes(toBytes(object)):"";
    }

    public static <T> T fromBytes(byte[] input,Class<T> clazz)throws Exception
    {
        return ProtobufUtils.fromBytesRange(input,0,input.length,clazz);
    }

    public static <T> T fromBase64(String base64,Class<T> clazz)throws Exception
    {byte[] input = net.iharder.Base64.decode(base64);
        return ProtobufUtils.fromBytesRange(input,0,input.length,clazz);
    }

    public static <T> T fromBytesRange(byte[] data,int offset,int length,Class<T> clazz) throws Exception
    {
        // Needs an accessible no-argument constructor; reflection failures propagate to the caller
        // as the declared Exception.
        T object = clazz.newInstance();
        return mergeFrom(data,offset,length,object);
    }

    public static <T> T mergeFrom(byte[] data,int offset,int length,T object) throws Exception
    {
        ProtobufInterface protoBuf = getProtobuf();
        if (protoBuf != null)
        {
            return protoBuf.toObject(data, offset, length, object);
        }
        throw new NullPointerException("ProtobufInterface not initialized");
    }

    public  static <T> byte[] toBytesWithSchema(T object,Schema<T> schema)
    {
        ProtobufInterface protoBuf = getProtobuf();
        if (protoBuf != null)
        {
            return protoBuf.toByteArray(object,schema);
        }
        return new byte[0];
    }
}
