// Stand-in for the campus portal engine's entry (cn.raltenex.anchovy, a vendor SDK that no registry
// serves), which the start service and the network receiver start by name in province 12.
// There is no portal engine: starting it only logs.
package cn.raltenex.anchovy.whale;

import android.content.Context;
import android.util.Log;

public class Whale {

    public static void start(Context context) {
        Log.i("Whale", "no portal engine in this build: not started for " + context.getPackageName());
    }
}
