// Stand-in for the Aviary SDK's native image library (moa, libaviary_moa.so; not served by any registry).
package com.aviary.android.feather.library.moa;

public class MoaActionFactory {

    public static MoaActionList actionList() {
        return new MoaActionList();
    }

    public static MoaActionList actionList(String... names) {
        MoaActionList list = new MoaActionList();
        for (String name : names) {
            list.add(action(name));
        }
        return list;
    }

    public static MoaAction action(String name) {
        return new MoaAction(name);
    }
}
