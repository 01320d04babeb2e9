// Stand-in for the Aviary SDK's native image library (moa, libaviary_moa.so; not served by any registry).
package com.aviary.android.feather.library.moa;

import java.util.ArrayList;

public class MoaActionList extends ArrayList<MoaAction> {
}
