/*
 * Tests membership in object arrays using equals. containsAll needs both arrays non-null and of
 * equal length, with every target element found in source; null elements never match.
 */
package com.teltano.loochadroid.utils;

public final class ArrayUtils {

    public static final boolean containsAll(Object[] source, Object[] target){
        if(source==null||target==null||source.length!=target.length)
            return false;
        for(Object o:target){
            if(!contains(source,o))
                return false;
        }
        return true;
    }

    public static final boolean contains(Object[] source,Object target){
        if(target!=null){
            for(Object o:source){
                if(target.equals(o))
                    return true;
            }
        }
        return false;
    }

}
