package com.teltano.loochadroid.model;

import java.util.List;

/**
 * The update description the server publishes as "<project>.json": the newest build of the app
 * (or of a plug-in), who may take it, and whether it must be taken.
 */
public class VersionBean {
    public String apkname;
    public String appname;
    public String verName;
    public int verCode;
    public String updateDescription;
    /** The lowest Android version (API level) the build runs on; 0 when any. */
    public int unSupportSystemVer;
    public boolean forceUpdate;
    /** Installed versions below this must update. */
    public int minSupportVerCode;
    /** The province-specific builds (see ConvertUtil.getVersionName). */
    public String updateAPKS;
    /** Province code of the SDK build the update is for. */
    public int updateSdk;
    /** Bit set of carriers the update is for; 0 for all. */
    public int carrier;
    /** Provinces the update is for; null or holding 0 for all. */
    public List<Integer> provinces;
    public String md5;
}
