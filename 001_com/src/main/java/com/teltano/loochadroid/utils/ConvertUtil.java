/*
 * Static helpers for the app. They parse strings with fallback defaults, unbox nullable wrappers,
 * convert between dp and px, compare sets, tidy line breaks and format distances. They also pull
 * URLs from text, resolve a province code and keep a shared sensitive-word list. The report regex
 * and report descriptions come from ServerSetting, fall back to string resources when empty, and
 * stay in static fields once read, so they are not read again while the process lives. The
 * province code is cached the same way once it is no longer -1.
 */
package com.teltano.loochadroid.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.ServerSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertUtil {

    public static int stringToInt(String str) {
        return stringToInt(str, 0);
    }

    /**
     * null or unparsable text returns defaultValue, for example "12a", "", " 5" (leading space) or
     * an out-of-range "3000000000".
     */
    public static int stringToInt(String str, int defaultValue) {
        int value = defaultValue;
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException ex) {

            }
        }
        return value;
    }

    public static long stringToLong(String str) {
        return stringToLong(str, 0);
    }

    /**
     * Same rules as stringToInt, with the wider long range.
     */
    public static long stringToLong(String str, long defaultValue) {
        long value = defaultValue;
        if (str != null) {
            try {
                value = Long.parseLong(str);
            } catch (NumberFormatException ex) {

            }
        }
        return value;
    }

    public static double stringToDouble(String str) {
        return stringToDouble(str, 0);
    }

    /**
     * Double.parseDouble trims surrounding whitespace, so " 1.5" parses, and "NaN" yields NaN
     * rather than the default.
     */
    public static double stringToDouble(String str, double defaultValue) {
        double value = defaultValue;
        if (str != null) {
            try {
                value = Double.parseDouble(str);
            } catch (NumberFormatException ex) {

            }
        }
        return value;
    }

    public static boolean stringToBoolean(String str) {
        return stringToBoolean(str, false);
    }

    /**
     * parseBoolean never throws and returns true only for "true" in any letter case, so
     * defaultValue is used only for null; any other non-null text gives false.
     */
    public static boolean stringToBoolean(String str, boolean defaultValue) {
        boolean value = defaultValue;
        if (str != null) {
            try {
                value = Boolean.parseBoolean(str);
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static String returnNotNull(String text) {
        String result = text;
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static int returnInt(Integer i) {
        int result = 0;
        if (i != null) {
            result = i;
        }
        return result;
    }

    public static long returnLong(Long l) {
        long result = 0l;
        if (l != null) {
            result = l;
        }
        return result;
    }

    public static boolean returnBoolean(Boolean b) {
        boolean result = false;
        if (b != null) {
            result = b;
        }
        return result;
    }

    /**
     * Uses the application's display metrics, and the cast truncates; for example, 1.5 dp at
     * density 1.5 gives 2.25, which becomes 2.
     */
    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = LoochaApplication.getInstance().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by the density scale; for example, 90 px at 320 dpi gives 90 / 2 = 45 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Two nulls are equal; one null, different sizes or empty sets give false, so two empty sets
     * count as unequal. Otherwise equal sizes plus every element of b being in a means equal.
     */
    public static boolean isSetEqual(Set a, Set b) {
        boolean isEqual = true;
        if (a == null && b == null) {
            isEqual = true;
        } else if (a == null || b == null || a.size() != b.size() || a.size() == 0 || b.size() == 0) {
            isEqual = false;
        } else {
            Iterator itr = b.iterator();
            while (itr.hasNext()) {
                Object obj = itr.next();
                if (!a.contains(obj)) {
                    isEqual = false;
                    break;
                }
            }
        }
        return isEqual;
    }

    private static String reportRegx = null;
    private static String reportDesc = null;
    private static String reportSensitiveDesc = null;
    private static String reportSensitiveAndWsDesc = null;

    public static String deleteCRLFOnce(String str) {
        if (TextUtils.isEmpty(str)) return "";

        String strT = str.replace('\0', ' ').trim();
        // A line break (CRLF or LF), then whitespace, then one or more repeats of the same break
        // collapses to one break. Because \s also matches breaks, "a\n \n\nb" becomes "a\nb".
        strT = strT.replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1");
        return strT;
    }

    /**
     * The pattern is compiled on every call and matched anywhere in text; a bad pattern or null
     * text throws inside the try and returns false.
     */
    public static boolean isMatchReportRegx(String text) {
        if (reportRegx == null) {
            ServerSetting serverSetting = ServerSetting.getServerSetting();
            reportRegx = serverSetting.reportRegx;
            if (TextUtils.isEmpty(reportRegx)) {
                reportRegx = LoochaApplication.getInstance().getString(R.string.str_report_regx);
            }
        }

        try {
            Pattern pattern = Pattern.compile(reportRegx);
            Matcher matcher = pattern.matcher(text);
            return matcher.find();
        } catch (Exception e) {
        }

        return false;
    }

    public static String getReportDesc() {
        if (reportDesc != null) {
            return reportDesc;
        }
        ServerSetting serverSetting = ServerSetting.getServerSetting();
        String desc = serverSetting.reportDesc;
        // The literal text "null" from the server is treated like an empty value.
        if (TextUtils.isEmpty(desc) || TextUtils.equals(desc, "null")) {
            reportDesc = LoochaApplication.getInstance().getString(R.string.str_report_tip);
        } else {
            reportDesc = desc;
        }
        return reportDesc;
    }

    public static String getReportSensitiveDesc() {
        if (reportSensitiveDesc != null) {
            return reportSensitiveDesc;
        }
        reportSensitiveDesc = LoochaApplication.getInstance().getString(R.string.str_chat_report_message_original);
        return reportSensitiveDesc;
    }

    public static String getReportSensitiveAndWsDesc() {
        if (reportSensitiveAndWsDesc != null) {
            return reportSensitiveAndWsDesc;
        }
        reportSensitiveAndWsDesc = LoochaApplication.getInstance().getString(R.string.str_chat_report_message_ws);
        return reportSensitiveAndWsDesc;
    }

    /**
     * Examples: 850.4 gives "850" m; 12345 gives round(123.45) / 10 = 12.3 km; 250000 gives 250
     * km; 999999 and above give "999km+".
     */
    public static String getDistanceString(double meter) {
        if (meter < 1000) {
            long distance = Math.round(meter);
            return LoochaApplication.getInstance().getString(R.string.distance_value_m, distance);
        }
        if (meter < 100000) {
            double distance = Math.round(meter / 100) / 10.0;
            return LoochaApplication.getInstance().getString(R.string.distance_value_km, distance);
        }
        if (meter < 999999) {
            long distance = Math.round(meter / 1000);
            return LoochaApplication.getInstance().getString(R.string.distance_value_km, distance);
        }
        return "999km+";
    }

    public static String getWebUrl(String body) {
        String webUrl = "";
        if (body != null && !body.trim().equals("")) {
            Pattern regex = Pattern.compile("https?://[0-9A-Za-z:/\\-_#?=.&]*");
            Matcher matcher = regex.matcher(body);
            if (matcher.find()) {
                webUrl = matcher.group();
            }
        }
        return webUrl;
    }

    /**
     * True only when the whole body is one URL, so leading text or a trailing character outside
     * the URL class makes it false.
     */
    public static boolean isWebUrl(String body) {
        if (TextUtils.isEmpty(body)) return false;
        return TextUtils.equals(body, getWebUrl(body));
    }

    @TargetApi(11)
    public static void setAlpha(View view, float alpha) {
        // Below API 11 there is no View.setAlpha, so a constant-alpha animation with fillAfter
        // holds the view at that alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * url must not be null.
     */
    public static boolean isLiveStreaming(String url) {
        return (url.startsWith("rtmp://")) ||
                (url.startsWith("http://") && url.endsWith(".m3u8")) ||
                (url.startsWith("http://") && url.endsWith(".flv"));
    }

    /**
     * -1 means not resolved yet; any other value is returned at once by later calls.
     */
    private static int PROVINCE_CODE = -1;

    public static int getProvinceCode(String province) {
        if (PROVINCE_CODE != -1) return PROVINCE_CODE;
        // wifi_env values 1 to 4 map to fixed codes and skip the province lookup.
        int wifiEnv = SystemUtil.getLocalIntPreference(LoochaApplication.getInstance(), "wifi_env");
        // fixed province codes for known Wi-Fi environments
        if (wifiEnv == 2) {
            PROVINCE_CODE = 113;
            return PROVINCE_CODE;
        } else if (wifiEnv == 3) {
            PROVINCE_CODE = 12;
            return PROVINCE_CODE;
        } else if (wifiEnv == 4) {
            PROVINCE_CODE = 2;
            return PROVINCE_CODE;
        } else if (wifiEnv == 1) {
            PROVINCE_CODE = 0;
            return PROVINCE_CODE;
        }
        // otherwise look the province up in the list of "name#code" entries
        if (TextUtils.isEmpty(province)) {
            province = SystemUtil.getLocalStringPreference(LoochaApplication.getInstance(), "location_province");
        }
        // A known province text sets 0 up front, so the install-delay fallback below is not
        // reached. Each list entry must contain "#" as "name#code". Every entry whose name appears
        // in the province text overwrites the code, so the last match wins.
        if (!TextUtils.isEmpty(province)) {
            PROVINCE_CODE = 0;
        }
        String[] provinces = LoochaApplication.getInstance().getResources().getStringArray(R.array.unshow_ads_province);
        for (String provinceInfo : provinces) {
            if (!TextUtils.isEmpty(provinceInfo) && !TextUtils.isEmpty(province)) {
                String[] temp = provinceInfo.split("#");
                String provinceName = temp[0];
                String provinceIds = temp[1];
                if (province.contains(provinceName)) {
                    PROVINCE_CODE = ConvertUtil.stringToInt(provinceIds);
                }
            }
        }
        // province still unknown: fall back to 0 once the install delay has passed
        if (PROVINCE_CODE == -1 && isOutOfInstallDelay()) {
            PROVINCE_CODE = 0;
        }
        return PROVINCE_CODE;
    }

    /**
     * The first call stores the current time and returns false. Later calls return true once
     * TIME_SHOW_DELAY has passed, and also set is_need_show_info_in_nav to 2.
     */
    public static boolean isOutOfInstallDelay() {
        boolean result = false;
        long currentTime = SystemUtil.getLongPreference(LoochaApplication.getInstance(), "first_install_time", 0L);
        if (currentTime == 0L) {
            SystemUtil.setLongPreference(LoochaApplication.getInstance(), "first_install_time", System.currentTimeMillis());
        } else {
            long timeInterval = System.currentTimeMillis() - currentTime;
            if (timeInterval >= TIME_SHOW_DELAY) {
                result = true;
                SystemUtil.setIntPreference(LoochaApplication.getInstance(), "is_need_show_info_in_nav", 2);
            }
        }
        return result;
    }

    /**
     * 7 * 86400 * 1000 = 604,800,000 ms, which fits in an int before widening to long.
     */
    private static final long TIME_SHOW_DELAY = 7 * 86400 * 1000;

    public static String processServerResponseUrl(String url) {
        String processUrl = "";
        if (!TextUtils.isEmpty(url)) {
            // Each brace becomes "#"; for example, "a/{id}" gives "a/#id#"; null or empty gives
            // "".
            processUrl = url.replaceAll("\\{", "#").replaceAll("\\}", "#");
        }
        return processUrl;
    }

    /**
     * versionInfo holds "code#name" entries separated by "|"; "12#1.2|13#1.3" with versionCode 13
     * gives "1.3", and no match gives null. A matching entry must contain "#".
     */
    public static String getVersionName(String versionInfo, int versionCode) {
        String versionName = null;
        if (!TextUtils.isEmpty(versionInfo)) {
            String[] versionNameGroup = versionInfo.split("\\|");
            for (String version : versionNameGroup) {
                String[] versions = version.split("#");
                if (stringToInt(versions[0]) == versionCode) {
                    versionName = versions[1];
                    break;
                }
            }
        }
        return versionName;
    }

    /**
     * Maps codes 113, 12, 107 and 2 to 1 to 4; any other code gives 0.
     */
    public static int convertProvinceCodeToUpdateSdk(int provinceCode) {
        int updateProvinceCode = 0;
        switch (provinceCode) {
            case 113:
                updateProvinceCode = 1;
                break;
            case 12:
                updateProvinceCode = 2;
                break;
            case 107:
                updateProvinceCode = 3;
                break;
            case 2:
                updateProvinceCode = 4;
                break;
            default:
                break;
        }
        return updateProvinceCode;
    }

    /**
     * A BitmapDrawable returns its own bitmap. A nine-patch is drawn at its intrinsic size, using
     * ARGB_8888 unless it is opaque. Any other drawable type gives null.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) drawable;
            bitmap = d.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * A process-wide ArrayList filled by addSensitiveWord and read by isContainSensitiveWord.
     */
    private static List<String> SENSITIVE_WORDS = new ArrayList<>();

    public static void addSensitiveWord(String word) {
        SENSITIVE_WORDS.add(word);
    }

    public static void clearSensitiveWords() {
        SENSITIVE_WORDS.clear();
    }

    /**
     * Plain substring search. Null or empty content gives false, and an empty word in the list
     * matches any non-empty content, since indexOf("") is 0.
     */
    public static boolean isContainSensitiveWord(String content) {
        if (TextUtils.isEmpty(content)) return false;
        for (String word : SENSITIVE_WORDS) {
            if (content.indexOf(word) != -1) return true;
        }
        return false;
    }

    /**
     * Returns the server version only when it differs from the stored one, and stores it, so a
     * second call with the same version returns null; a null server version also gives null.
     */
    public static String getSensitiveWordsVersionNeedUpate() {
        String newVersion = null;
        ServerSetting serverSetting = ServerSetting.getServerSetting();
        String sensitiveWordsVersion = serverSetting.sensitiveWordsVersion;
        String oldVersion = SystemUtil.getLocalStringPreference(LoochaApplication.getInstance(), "sensitive_words_version");
        Logger2.debug("SensitiveWordsVersion", new Object[]{"new:" + sensitiveWordsVersion + ";old:" + oldVersion});
        if (sensitiveWordsVersion != null && !sensitiveWordsVersion.equals(oldVersion)) {
            newVersion = sensitiveWordsVersion;
            SystemUtil.setLocalStringPreference(LoochaApplication.getInstance(), "sensitive_words_version", sensitiveWordsVersion);
        }
        return newVersion;
    }
}
