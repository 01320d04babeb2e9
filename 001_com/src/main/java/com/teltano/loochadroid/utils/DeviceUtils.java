/*
 * Reads device and SIM identifiers and probes what the hardware can do. getDeviceFingerprint joins
 * telephony ids, the Android id and a system property into one underscore-separated string, and
 * getDevicePassword hashes that string. The camera and microphone probes open the device, try it
 * and release it before answering. getDeviceInfo builds a ShareLink holding brand, model and SDK
 * level on first use and keeps it for the process.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltano.loochadroid.ShareLink;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class DeviceUtils {
    private static Pattern digitsPattern = Pattern.compile("[0-9]+");

    /**
     * Built lazily by getDeviceInfo and reused afterwards.
     */
    static ShareLink deviceInfo;

    /**
     * Only the getDeviceId call is guarded; an exception from the other telephony calls reaches
     * the caller. Java string concatenation turns a null part into the text "null". A device with
     * no SIM can therefore yield "imei_null_androidid_null_", which has five fields and four
     * underscores.
     */
    public static String getDeviceFingerprint(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            deviceId = "" + tm.getDeviceId();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        String simSerialNumber = "" + tm.getSimSerialNumber();
        String androidID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String subscriberId = "" + tm.getSubscriberId();
        // Goes through getSystemProperty, which returns "" instead of throwing when the lookup
        // fails.
        String iccid = "" + getSystemProperty(context, "gsm.sim.imsi");
        return deviceId + "_" + simSerialNumber + "_" + androidID + "_" + subscriberId + "_"  + iccid;
    }

    // The IMEI; a device without one, or an app not allowed to read it, gives its Android id.
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = getImei(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // isEmpty covers both a null IMEI and the case where getImei threw and deviceId stayed
        // null.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    // The visitor account's password: the MD5 of the device fingerprint, the same on every start.
    public static String getDevicePassword(Context context) {
        // Changing any of the five fingerprint parts, for instance inserting another SIM, yields a
        // different hash.
        return HashUtil.md5(getDeviceFingerprint(context));
    }

    public static String getImei(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    public static String getPhoneNumber(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }

    public static String getImeiAndSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null parts also appear as "null" text here, so two missing ids give "nullnull".
        return tm.getDeviceId() + tm.getSubscriberId();
    }
    
    /**
     * SystemProperties is not public SDK API, so it is loaded and called by reflection. Every
     * failure along the way is swallowed and "" is returned.
     */
    public static String getSystemProperty(Context context, String propName) throws IllegalArgumentException {
        String line = "";
        try {
             ClassLoader cl = context.getClassLoader();
             Class SystemProperties = cl.loadClass("android.os.SystemProperties");          
             Method method = SystemProperties.getMethod("get", new Class[] { String.class });
             Object[] params = new Object[] { propName };
             // get is static, so invoke ignores its first argument; the Class object is passed
             // only to fill the slot.
             line = (String) method.invoke(SystemProperties, params);  
        }
        catch (Exception e) {
           
        }
        return line;
    }

    /**
     * True only on API 11 or later when the configuration reports a layout at least the XLARGE
     * size. Any reflection failure gives false.
     */
    public static boolean isLargeLayout(Context context){
    	boolean ret = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	Configuration config = context.getResources().getConfiguration();
        	try {
				Class<?> clazz = config.getClass();
				Method getMethod = clazz.getMethod("isLayoutSizeAtLeast", int.class);
				ret = (Boolean)getMethod.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} 
        }
    	return ret;
    }

    /**
     * 是否有前置摄像头
     * @return
     */
    public static boolean canOpenFrontCamera(){
    	boolean canOpen = false;
    	Camera camera = null;
		try {
			// Opening the camera and writing its own parameters back must both succeed for it to
			// count as usable.
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			camera.setParameters(camera.getParameters());
			canOpen = true;
		} catch (Exception e) {
			canOpen = false;
		}finally{
			// The finally block releases the camera on every path so that the probe never keeps it
			// locked.
			try {
    	        if (camera != null) {  
    	        	camera.setPreviewCallback (null);
    	        	camera.stopPreview();
    	            camera.release();  
    	            camera = null;  
    	        }
			} catch (Exception e) {
				// a failed release still reports the camera as usable
				return true;
			}
		}
		return canOpen;
    }
    
    /**
     * 是否可拾音
     * @return
     */
    public static boolean canRecordAudio(){
    	boolean canOpen = false;
    	AudioRecord audioRecord = null;
    	byte[] audioBuffer = null;
    	int bufferSize = 0;
    	try {
    		// The buffer is twice the minimum for 44.1 kHz stereo 16-bit input. Only a read of at
    		// least one byte into the 1024-byte buffer counts as success; zero or a negative
    		// status leaves false.
    		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;
    		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    		audioRecord.startRecording();
    		audioBuffer = new byte[1024];
    		int bytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);
    	    if(bytes > 0){
    	    	canOpen = true;
    	    }
		} catch (Exception e) {
			canOpen = false;
		}finally{
			try {
    	        // The recorder is stopped and released in every case so that the microphone is
    	        // free for other users.
    	        if (audioRecord != null) {  
    	        	audioRecord.setRecordPositionUpdateListener(null);
    	        	audioRecord.stop();
    	        	audioRecord.release();
    	        	audioRecord = null;  
    	        }
			} catch (Exception e) {
				// a failed release still reports recording as usable
				return true;
			}
		}
		return canOpen;
    }
    
    /**
     * ShareLink's name, url and version fields are reused to hold brand, model and SDK level.
     * Build values are fixed for the process, so caching them loses nothing.
     */
    public static ShareLink getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new ShareLink();
            deviceInfo.name = Build.BRAND;
            deviceInfo.url = Build.MODEL;
            deviceInfo.version = Build.VERSION.SDK_INT;
        }
        return deviceInfo;
    }

    public static boolean isNotSamsungA5009() {
        // The model is upper-cased first, so a lower-case model string also matches.
        String model = Build.MODEL.toUpperCase();
        return !TextUtils.equals(model, "SM-A5009");
    }

    /** Live push encodes the camera through a MediaCodec input surface (API 18). */
    public static boolean supportsLivePush() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Whether a codec of the device encodes H.264 video. */
    public static boolean supportsHardwareEncoding() {
        // The MediaCodecList constructor and getCodecInfos need API 21, so callers must be on that
        // level or later.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types are compared ignoring case, and the first encoder that lists H.264
                // ends the search.
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
