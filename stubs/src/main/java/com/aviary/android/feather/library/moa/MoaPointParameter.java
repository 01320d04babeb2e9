// Stand-in for the Aviary SDK's native image library (moa, libaviary_moa.so; not served by any registry).
package com.aviary.android.feather.library.moa;

public class MoaPointParameter {
    public final double x;
    public final double y;

    public MoaPointParameter(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
