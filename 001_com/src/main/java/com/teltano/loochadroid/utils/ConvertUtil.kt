/*
 * Top-level helpers for lenient string-to-number parsing, dp/pixel conversion, set comparison, URL
 * and link detection, report-text matching, sensitive-word checks, and distance and file-size
 * text. Several keep a lazily filled module-level cache: the report regex and descriptions, the
 * province code and the double-tap flag. Each cache is filled on first use from ServerSetting, app
 * preferences or string resources and is not reset in this file. The sensitive-word list is
 * instead filled and emptied by callers. Most functions read LoochaApplication.getInstance(), so
 * the application must exist before they run; JvmName exposes them to Java as ConvertUtil statics.
 */
@file:JvmName("ConvertUtil")

package com.teltano.loochadroid.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import com.teltano.loochadroid.LoochaApplication
import com.teltano.loochadroid.LoochaBaseModel.R
import com.teltano.loochadroid.model.ServerSetting
import java.util.regex.Pattern

/**
 * Any parse failure, such as blank text, "12a" or a value outside Int range, leaves defaultValue
 * in place.
 */
fun stringToInt(s: String?, defaultValue: Int): Int {
    var result = defaultValue
    if (s != null) {
        try {
            result = s.toInt()
        } catch (e: Exception) {
        }

    }
    return result
}

fun stringToLong(s: String?, defaultValue: Long): Long {
    var result = defaultValue
    if (s != null) {
        try {
            result = s.toLong()
        } catch (e: Exception) {
        }

    }
    return result
}

fun stringToDouble(s: String?, defaultValue: Double): Double {
    var result = defaultValue
    if (s != null) {
        try {
            result = s.toDouble()
        } catch (e: Exception) {
        }

    }
    return result
}

/**
 * parseBoolean does not throw and yields true only for "true" in any case, so text like "yes"
 * gives false; defaultValue is used only for null.
 */
fun stringToBoolean(s: String?, defaultValue: Boolean): Boolean {
    var result = defaultValue
    if (s != null) {
        try {
            result = java.lang.Boolean.parseBoolean(s)
        } catch (e: Exception) {
        }

    }
    return result
}

/**
 * These overloads default to 0, 0L, 0.0 or false, so "0" and unparseable input give the same
 * result.
 */
fun stringToInt(s: String?): Int {
    return stringToInt(s, 0)
}

fun stringToLong(s: String?): Long {
    return stringToLong(s, 0L)
}

fun stringToDouble(s: String?): Double {
    return stringToDouble(s, 0.0)
}

fun stringToBoolean(s: String?): Boolean {
    return stringToBoolean(s, false)
}

/**
 * These map a null boxed value to 0 or false and otherwise unbox it.
 */
fun returnInt(integer: Int?): Int {
    return if (integer == null) 0 else integer
}

fun returnLong(l: Long?): Long {
    return if (l == null) 0 else l
}

fun returnBoolean(b: Boolean?): Boolean {
    return if (b == null) false else b
}

/**
 * Uses the application's display metrics and truncates toward zero; at density 1.5, 10dp gives 15
 * and 1.3dp gives 1.95, which becomes 1.
 */
fun convertDpToPixel(dp: Float): Int {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            LoochaApplication.getInstance().resources.displayMetrics
    ).toInt()
}

fun convertPixelsToDp(px: Float, context: Context): Float {
    val resources = context.resources
    val metrics = resources.displayMetrics
    // At 480 dpi the divisor is 3, so 90px gives 30.0dp; the result is not rounded.
    val dp = px / (metrics.densityDpi / 160f)
    return dp
}

/**
 * Two nulls count as equal, but two empty sets return false at the isEmpty check. With sizes
 * equal, checking that every element of set is in other is enough.
 */
fun isSetEqual(set: Set<*>?, other: Set<*>?): Boolean {
    if (set == null && other == null) {
        return true
    }
    if (set == null || other == null || set.size != other.size) {
        return false
    }

    if (set.isEmpty() || other.isEmpty()) {
        return false
    }

    for (obj in set) {
        if (!other.contains(obj)) {
            return false
        }
    }

    return true
}

fun deleteCRLFOnce(s: String?): String {
    // Replaces NUL characters with spaces and trims. It then collapses a newline or CRLF that
    // repeats, with only whitespace between, into one: "a\n \n\nb" becomes "a\nb". Null becomes
    // "".
    return if (s != null) s.replace('\u0000', ' ').trim().replace("((\r\n)|\n)[\\s\t ]*(\\1)+".toRegex(), "$1") else ""
}

/**
 * Cached on the first isMatchReportRegex call, so later ServerSetting changes are not picked up.
 */
private var reportRegx: String? = null

fun isMatchReportRegex(desc: String?): Boolean {
    var desc = desc
    // If the filter regex is found, the match length plus one character is cut from the front of
    // desc. If that cut would pass the end, substring throws, the exception is swallowed and desc
    // stays unchanged.
    if (!TextUtils.isEmpty(desc)) {
        val REGX = LoochaApplication.getInstance().getString(R.string.str_report_regx_filter)
        try {
            val pattern = Pattern.compile(REGX)
            val matcher = pattern.matcher(desc)
            if (matcher.find()) {
                desc = desc!!.substring(matcher.group().length + 1, desc.length)
            }
        } catch (e: Exception) {
        }

    }
    if (reportRegx == null) {
        reportRegx = ServerSetting.getServerSetting().reportRegx
        if (TextUtils.isEmpty(reportRegx)) {
            reportRegx = LoochaApplication.getInstance().getString(R.string.str_report_regx)
        }
    }
    var result = false
    // An invalid pattern or a null desc throws inside this try, which gives false.
    try {
        val pattern = Pattern.compile(reportRegx!!)
        val matcher = pattern.matcher(desc)
        result = matcher.find()
    } catch (e: Exception) {
    }

    return result
}


private var reportDesc: String? = null

fun getReportDesc(): String {
    if (reportDesc != null) return reportDesc as String
    reportDesc = ServerSetting.getServerSetting().reportDesc
    // The literal text "null" from the server is treated like an empty value and falls back to the
    // resource tip.
    if (TextUtils.isEmpty(reportDesc) || TextUtils.equals(reportDesc, "null")) {
        reportDesc = LoochaApplication.getInstance().getString(R.string.str_report_tip)
    }
    return reportDesc ?: ""
}

private var reportSensitiveDesc: String? = null

/**
 * The resource string is read once and then cached for the process.
 */
fun getReportSensitiveDesc(): String {
    if (reportSensitiveDesc != null) return reportSensitiveDesc as String
    reportSensitiveDesc = LoochaApplication.getInstance().getString(R.string.str_chat_report_message_original)
    return reportSensitiveDesc as String
}

private var reportSensitiveAndWsDesc: String? = null

fun getReportSensitiveAndWsDesc(): String {
    if (reportSensitiveAndWsDesc != null) return reportSensitiveAndWsDesc as String
    reportSensitiveAndWsDesc = LoochaApplication.getInstance().getString(R.string.str_chat_report_message_ws)
    return reportSensitiveAndWsDesc as String
}

/**
 * Range is taken in metres. Under 1000 it is rounded to whole metres. Under 100000 it is shown in
 * km with one decimal: 12345 / 100 rounds to 123, then /10.0 gives 12.3. Under 999999 whole km:
 * 543210 gives 543.
 */
fun getDistanceString(range: Double): String {
    val resId: Int
    val resValue: Any
    if (range < 1000) {//米
        resId = R.string.distance_value_m
        resValue = Math.round(range)
    } else if (range < 100000) {//千米
        resId = R.string.distance_value_km
        resValue = (Math.round(range / (1000 / 10)) / 10.0).toDouble()
    } else if (range < 999999) {//千米
        resId = R.string.distance_value_km
        resValue = Math.round(range / 1000)
    } else {
        // Returned directly, without a string resource.
        return "999km+"
    }
    return LoochaApplication.getInstance()
            .getString(resId, resValue)
}

fun getWebUrl(content: String?): String {
    if (content == null || content.trim() == "") {
        return ""
    }
    // The prefix is "http" or "https" followed by "://".
    val pattern = Pattern
            .compile("(http|https)://[0-9A-Za-z:/[-]_#[?][=][.][&]]*")
    val matcher = pattern.matcher(content)
    return if (matcher.find()) {
        matcher.group()
    } else ""
}

/**
 * Returns null for null or blank input; otherwise returns every non-overlapping match in order,
 * possibly an empty list.
 */
fun getWebUrls(content: String?): List<String>? {
    if (content == null || content.trim() == "") {
        return null
    }
    val result = ArrayList<String>()
    val pattern = Pattern
            .compile("(http|https)://[0-9A-Za-z:/[-]_#[?][=][.][&]]*")
    val matcher = pattern.matcher(content)
    while (matcher.find()) {
        val current = matcher.group()
        result.add(current)
    }
    return result
}

fun isWebUrl(content: String?): Boolean {
    var urlb = false
    if (!TextUtils.isEmpty(content)) {
        val url = getWebUrl(content!!)
        if (url.isNotEmpty() && content.startsWith(url) && content.startsWith("http")) {
            urlb = true
        }
    }
    return urlb
}

fun isWxlcUrl(content: String?): Boolean {//是否是Wxlc协议
    var urlb = false
    if (!TextUtils.isEmpty(content)) {
        // The prefix check is case-sensitive.
        if (content!!.startsWith("wxlc://")) {
            urlb = true
        }
    }
    return urlb
}

fun isRouterUrl(content: String?): Boolean {
    var urlb = false
    if (!TextUtils.isEmpty(content)) {
        val ret = Uri.parse(content)
        // Scheme and host are compared exactly, so a different letter case does not match.
        urlb = TextUtils.equals(ret.scheme, "loocha") && TextUtils.equals(ret.host, "m.router.example")
    }
    return urlb
}

fun setAlpha(view: View, alpha: Float) {
    // View.alpha exists only from API 11. Below it, a 200 ms constant-alpha animation with
    // fillAfter keeps the view at that alpha.
    if (Build.VERSION.SDK_INT < 11) {
        var anim = AlphaAnimation(alpha, alpha)
        anim.setDuration(200)
        anim.setFillAfter(true)
        view.startAnimation(anim)
    } else {
        view.alpha = alpha
    }
}

//是否是视频url
fun isLiveStreaming(url: String): Boolean {
    return url.startsWith("rtmp://") || url.startsWith("http://") && url.endsWith(".m3u8") || url.startsWith("http://") && url.endsWith(".flv")
}

/**
 * -1 means not yet resolved; any other value is returned from then on.
 */
private var PROVINCE_CODE = -1

fun getProvinceCode(province: String?): Int {
    if (PROVINCE_CODE != -1) {
        return PROVINCE_CODE
    }
    // A stored wifi_env of 1 to 4 fixes the code at once, ignoring the province argument.
    val env = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "wifi_env")
    when (env) {
        1 -> {
            PROVINCE_CODE = 0
            return PROVINCE_CODE
        }
        2 -> {
            PROVINCE_CODE = 113
            return PROVINCE_CODE
        }
        3 -> {
            PROVINCE_CODE = 12
            return PROVINCE_CODE
        }
        4 -> {
            PROVINCE_CODE = 2
            return PROVINCE_CODE
        }
    }
    // Any non-empty location first gives 0. Each "prefix#code" array entry whose prefix starts the
    // location then overrides it, so the last matching entry wins.
    val locationProvince = if (TextUtils.isEmpty(province)) ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "location_province") else province
    if (!TextUtils.isEmpty(locationProvince)) {
        PROVINCE_CODE = 0
    }
    val provinces = LoochaApplication.getInstance().resources
            .getStringArray(R.array.unshow_ads_province)
    for (item in provinces) {
        if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(locationProvince)) {
            val sepList = item.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (locationProvince!!.startsWith(sepList[0])) {
                PROVINCE_CODE = stringToInt(sepList[1])
            }
        }
    }
    // A -1 result is not cached, so the lookup runs again on the next call.
    if (PROVINCE_CODE == -1 && isOutOfInstallDelay()) {
        PROVINCE_CODE = 0
    }
    return PROVINCE_CODE
}

/**
 * Seven days in milliseconds: 604,800,000.
 */
private var TIME_SHOW_DELAY = 7 * 24 * 60 * 60 * 1000L

/**
 * The first call records the current time as the install time and returns false. Later calls
 * return true once seven days have passed, and on each such call they also store 2 under
 * is_need_show_info_in_nav.
 */
fun isOutOfInstallDelay(): Boolean {
    val currentTimeMillis = System.currentTimeMillis()
    val firstInstallTime = ApplicationUtil.getLoochaLong(LoochaApplication.getInstance(), "first_install_time", 0)
    if (firstInstallTime == 0L) {
        ApplicationUtil.setLoochaLong(LoochaApplication.getInstance(), "first_install_time", currentTimeMillis)
        return false
    }
    if (currentTimeMillis - firstInstallTime >= TIME_SHOW_DELAY) {
        ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "is_need_show_info_in_nav", 2)
        return true
    }
    return false
}

fun processServerResponseUrl(input: String?): String {
    if (!TextUtils.isEmpty(input)) {
        // Every brace becomes '#': "a/{id}/b" becomes "a/#id#/b". Null or empty input gives "".
        val result = input!!.replace("\\{".toRegex(), "#").replace("\\}".toRegex(), "#")
        return result
    }
    return ""
}

/**
 * news has the form "type#name|type#name". For "1#2.0|3#4.1" and type 3 this returns "4.1". A
 * non-numeric type reads as 0, so it matches type 0. Returns null when no entry matches.
 */
fun getVersionName(news: String?, type: Int): String? {
    if (!TextUtils.isEmpty(news)) {
        for (item in news!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val sepList = item.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (stringToInt(sepList[0]) == type) {
                return sepList[1]
            }
        }
    }
    return null
}

/**
 * Codes not listed map to 0.
 */
fun convertProvinceCodeToUpdateSdk(provinceCode: Int): Int {
    when (provinceCode) {
        2 -> return 4
        12 -> return 2
        107 -> return 3
        113 -> return 1
        else -> return 0
    }
}

/**
 * A BitmapDrawable returns its own bitmap, not a copy. A nine-patch is drawn at its intrinsic size
 * into a new bitmap, using RGB_565 only when it is opaque. This resets the drawable's bounds.
 * Other drawable types give null.
 */
fun drawable2Bitmap(drawable: Drawable): Bitmap? {
    when (drawable) {
        is BitmapDrawable -> {
            return drawable.bitmap
        }
        is NinePatchDrawable -> {
            val bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            if (drawable.getOpacity() != PixelFormat.OPAQUE)
                                Bitmap.Config.ARGB_8888
                            else
                                Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight())
            drawable.draw(canvas)
            return bitmap
        }
        else -> {
            return null
        }
    }
}

/**
 * Filled by addSensitiveWord and emptied by clearSensitiveWords; duplicates are kept.
 */
private val SENSITIVE_WORDS = ArrayList<String>()

fun addSensitiveWord(word: String) {
    SENSITIVE_WORDS.add(word)
}

fun clearSensitiveWords() {
    SENSITIVE_WORDS.clear()
}

/**
 * Case-sensitive substring search that stops at the first hit. An empty word in the list matches
 * any non-empty input.
 */
fun isContainSensitiveWord(input: String): Boolean {
    if (!TextUtils.isEmpty(input)) {
        for (word in SENSITIVE_WORDS) {
            if (input.indexOf(word) != -1) {
                return true
            }
        }
    }
    return false
}

/**
 * -1 means not read yet; 1 or 0 cache the preference.
 */
private var showDoubleTip = -1

/**
 * The new version is stored before it is returned, so only the first call after a change returns
 * it; later calls return null.
 */
fun getSensitiveWordsVersionNeedUpate(): String? {
    var new = ServerSetting.getServerSetting().sensitiveWordsVersion
    val old = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "sensitive_words_version")
    AppLogger.info("SensitiveWordsVersion", "new:" + new + ";old:" + old)
    if (new != null && new != old) {
        ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "sensitive_words_version", new)
        return new
    }
    return null
}

fun getVideoSuffixUrl() : String{
    return ".jpg"
}
fun showDoubleClickTip() : Boolean {
    if (showDoubleTip == -1) {
        // The preference, defaulting to true, is read only once, so later changes are not seen in
        // this process.
        showDoubleTip = if (ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "event_show_double_tap_tip_view", true)) 1 else 0
    }
    return showDoubleTip == 1
}

fun showMethodCost(methodName: String, startTime: Long) {
    // Logs the elapsed milliseconds at error level.
    AppLogger.error("showMethodCost", methodName + " ======> " + (System.currentTimeMillis() - startTime))
}

fun isGifByUrl(url: String?): Boolean {
    if (!TextUtils.isEmpty(url)) {
        var urlStr = url!!
        // The query from the first '?' is removed only when '?' is not the first character. Then
        // .gif is checked case-insensitively: "a/B.GIF?x=1" gives true.
        val index = urlStr.indexOf("?")
        if (index > 0) {
            urlStr = urlStr.substring(0, index)
        }
        val end = urlStr.toLowerCase().endsWith(".gif")
        return end
    }
    return false
}

/**
 * Binary multiples, from 1024 up to EB = 2^60, which still fits in a Long. The setters are
 * private, so other files cannot change them.
 */
var KB: Long = 1024
    private set
var MG = KB * KB
    private set
var GB = MG * KB
    private set
var TB = GB * KB
    private set
var PB = TB * KB
    private set
var EB = PB * KB
    private set

/**
 * Unparseable text counts as 0 bytes.
 */
fun getSizeText(length: String): String {
    val size = stringToLong(length)
    return getSizeTextOfLong(size)
}

/**
 * Any parse exception is swallowed and gives null.
 */
fun <T> parseObjectData(json: String, cls: Class<T>): T? {
    try {
        return JsonUtil.getObject(json,cls)
    }catch (e : Exception){

    }
    return null
}

/**
 * Picks the largest unit not above size and divides with integer division, so 1,572,864 bytes (1.5
 * MB) shows as 1 with str_mb. Negative sizes fall through to the bytes format.
 */
fun getSizeTextOfLong(size: Long): String {
    var result: String
    if (size >= EB) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_eb)
        result = String.format(result, (size / EB))
    } else if (size >= PB) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_pb)
        result = String.format(result, (size / PB))
    } else if (size >= TB) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_tb)
        result = String.format(result, (size / TB))
    } else if (size >= GB) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_gb)
        result = String.format(result, (size / GB))
    } else if (size >= MG) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_mb)
        result = String.format(result, (size / MG))
    } else if (size >= KB) {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_kb)
        result = String.format(result, (size / KB))
    } else {
        result = LoochaApplication.getInstance().resources.getString(R.string.str_b)
        result = String.format(result, size)
    }
    return result
}
