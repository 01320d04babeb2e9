// Stand-in for the Aviary SDK's native image library (moa, libaviary_moa.so; not served by any registry).
// One named operation and its parameters.
package com.aviary.android.feather.library.moa;

import java.util.HashMap;
import java.util.Map;

public class MoaAction {
    final String name;
    final Map<String, Object> values = new HashMap<>();

    MoaAction(String name) {
        this.name = name;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
