/*
 * Static helpers for app file work on Android. They probe external storage, sort files into groups
 * by extension through typeMap, format byte counts with unit suffixes from sizeMap, copy, append,
 * delete and unzip files, compress bitmaps to size-capped JPEGs, get media thumbnails through a
 * blocking MediaScannerConnection handshake, build download and stream URLs from resource ids, and
 * write crash logs, HTML pages and ffconcat playlists. Shared state is held in static fields: the
 * two maps filled in static blocks, lazily cached directory paths, and a timestamp that throttles
 * clearing of the video directory. Class loading reads resources and the cache directory through
 * LoochaApplication.getInstance(), so the application instance must exist before this class is
 * first touched.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import net.codec.HashEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	public static final String ANDROID_ASSET = "android_asset";
	/**
	 * Prefix for a file URL that points into the APK assets folder, built from ANDROID_ASSET.
	 */
	public static final String ANDROID_ASSET_PREFIX = "file:///" + ANDROID_ASSET + "/";
	/**
	 * Indices into sizeMap, equal to the number of divisions by 1024 that getFileLengthLabel
	 * performed.
	 */
	private static final int B_SIZE = 0;
	private static final int KB_SIZE = 1;
	private static final int M_SIZE = 2;
	private static final int G_SIZE = 3;
	/**
	 * Unit suffix per division count, filled once in the static block below.
	 */
	private static final ArrayMap<Integer, String> sizeMap = new ArrayMap<>();
	/**
	 * Read once at class load and then used as a plain string prefix by isLocalFile and the
	 * download URL builders.
	 */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String PRE_MAP_IMG_FILE_NAME = "map_";

	//音乐格式
	public final static String FILE_EXTENSION_MP1 = "";
	public final static String FILE_EXTENSION_MP2 = "";
	public final static String FILE_EXTENSION_MP3 = "";
	public final static String FILE_EXTENSION_WAV = ".wav";
	public final static String FILE_EXTENSION_MID = ".mid";
	public final static String FILE_EXTENSION_MKA = "";
	public final static String FILE_EXTENSION_MOD = ".mod";
	public final static String FILE_EXTENSION_CDA = "";
	public final static String FILE_EXTENSION_DAT = "";
	public final static String FILE_EXTENSION_MPE = "";
	public final static String FILE_EXTENSION_M4A = "";
	public final static String FILE_EXTENSION_3GP = "";
	public final static String FILE_EXTENSION_WMA = "";
	public final static String FILE_EXTENSION_AIFF = ".aiff";
	public final static String FILE_EXTENSION_AAC = "";
	public final static String FILE_EXTENSION_AC3 = "";
	public final static String FILE_EXTENSION_AMR = "";
	public final static String FILE_EXTENSION_AIF = "";
	public final static String FILE_EXTENSION_APE = "";
	public final static String FILE_EXTENSION_AU = "";
	public final static String FILE_EXTENSION_SND = "";
	public final static String FILE_EXTENSION_RA = "";
	public final static String FILE_EXTENSION_RAM = ".ram";
	public final static String FILE_EXTENSION_RM = "";
	public final static String FILE_EXTENSION_RMI = "";
	public final static String FILE_EXTENSION_VOB = "";
	public final static String FILE_EXTENSION_OGG = ".ogg";
	public final static String FILE_EXTENSION_VOC = "";
	public final static String FILE_EXTENSION_FLAC = ".flac";
	public final static String FILE_EXTENSION_PCM = ".pcm";

	//视频格式
	public final static String FILE_EXTENSION_AVI = ".avi";
	public final static String FILE_EXTENSION_MPG = "";
	public final static String FILE_EXTENSION_MPEG = ".mpeg";
	public final static String FILE_EXTENSION_MP4 = "";
	public final static String FILE_EXTENSION_MKV = ".mkv";
	public final static String FILE_EXTENSION_RMVB = "";
	public final static String FILE_EXTENSION_MOV = "";
	public final static String FILE_EXTENSION_WMV = "";
	public final static String FILE_EXTENSION_DIVX = ".divx";
	public final static String FILE_EXTENSION_XVID = ".xvid";
	public final static String FILE_EXTENSION_DMF = "";
	public final static String FILE_EXTENSION_M2V = "";
	public final static String FILE_EXTENSION_MTS = "";
	public final static String FILE_EXTENSION_M2TS = "";
	public final static String FILE_EXTENSION_FLV = "";
	public final static String FILE_EXTENSION_F4V = "";
	public final static String FILE_EXTENSION_OGM = "";
	public final static String FILE_EXTENSION_TS = "";

	//图片格式
	public final static String FILE_EXTENSION_JPEG = ".jpeg";
	public final static String FILE_EXTENSION_BMP = ".bmp";
	public final static String FILE_EXTENSION_JPG = ".jpg";
	public final static String FILE_EXTENSION_GIF = ".gif";
	public final static String FILE_EXTENSION_RLE = "";
	public final static String FILE_EXTENSION_PNG = ".png";
	public final static String FILE_EXTENSION_DWG = "";
	public final static String FILE_EXTENSION_SVG = ".svg";
	public final static String FILE_EXTENSION_DXF = "";
	public final static String FILE_EXTENSION_EPS = "";
	public final static String FILE_EXTENSION_TIF = "";
	public final static String FILE_EXTENSION_TIFF = ".tiff";
	public final static String FILE_EXTENSION_WMF = "";
	public final static String FILE_EXTENSION_SWF = "";
	public final static String FILE_EXTENSION_LBM = "";
	public final static String FILE_EXTENSION_DXB = "";
	public final static String FILE_EXTENSION_COL = ".col";
	public final static String FILE_EXTENSION_ICO = ".ico";
	public final static String FILE_EXTENSION_EMF = "";
	public final static String FILE_EXTENSION_PIC = "";
	public final static String FILE_EXTENSION_PSD = "";
	public final static String FILE_EXTENSION_MAG = "";
	public final static String FILE_EXTENSION_MLV = "";
	public final static String FILE_EXTENSION_BW = "";
	public final static String FILE_EXTENSION_RCP = "";
	public final static String FILE_EXTENSION_QT = "";
	public final static String FILE_EXTENSION_CMF = "";

	static {
		// Runs at class load and reads a string resource, so the application instance must already
		// exist.
		sizeMap.put(B_SIZE, LoochaApplication.getInstance().getResources().getString(R.string.str_byte));
		sizeMap.put(KB_SIZE, "");
		sizeMap.put(M_SIZE, "");
		sizeMap.put(G_SIZE, "");
	}

	/**
	 * Returns a bare number with no unit: whole kilobytes, or whole megabytes once the kilobyte
	 * count passes 1024, truncated by integer division; e.g. 3,000,000 bytes gives 2929 KB, which
	 * passes 1024, so "2"; 500,000 bytes gives "488".
	 */
	public static String getFileLength(long length) {
		String mSize;
		long kbSize = length / 1024;
		if (kbSize > 1024) {
			mSize = (kbSize / 1024) + "";
		} else {
			mSize = kbSize + "";
		}
		return mSize;
	}

	public static File getSDcardDirection() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getSDCardPath() {
		return getSDcardDirection().getAbsolutePath();
	}

	public static boolean hasStorage(boolean requireWriteAccess) {
		// A read-only mount counts only when write access is not required; any other state returns
		// false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (requireWriteAccess) {
				return checkFsWritable();
			} else {
				return true;
			}
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean checkFsWritable() {
		// The directory is created if needed, and it is probed with a real file, so this call has
		// side effects on storage.
		return checkDirectoryWritable(SD_CARD_PATH + "/Loocha");
	}

	public static boolean checkDirectoryWritable(String directoryName) {
		// Writability is shown by creating and then deleting a ".probe" file, not by checking
		// permission flags. Returns false if the directory can't be made, if the probe can't be
		// created, or on IOException.
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return false;
			}
		}
		File f = new File(directoryName, ".probe");
		try {
			// Remove stale file if any
			if (f.exists()) {
				f.delete();
			}
			if (!f.createNewFile()) {
				return false;
			}
			f.delete();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static File createFile(String absolutePath) throws IOException {
		// An existing file is returned untouched, not truncated; only a missing file gets its
		// parent directories and an empty file created.
		File file = new File(absolutePath);
		if (!file.exists()) {
			File parent = file.getParentFile();
			parent.mkdirs();
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 通过传入的文件名来获取一个文件类型
	 */
	public static int getFileType(String fullName) {
		// dotIndex below 1 covers a name with no dot (-1) and a leading-dot name such as
		// ".nomedia" (0); both give group 2. Otherwise the key keeps the dot and is lowercased,
		// e.g. "Clip.MKV" looks up ".mkv".
		int dotIndex = fullName.lastIndexOf(".");
		// 无法识别的类型返回2
		if (dotIndex < 1) {
			return 2;
		}
		String type = fullName.substring(dotIndex).toLowerCase();
		Integer mapValue = typeMap.get(type);
		if (mapValue == null) {
			return 2;
		}

		return mapValue;
	}

	/**
	 * 对于音乐文件，去掉后缀名，非音乐文件，不变
	 */
	public static String getMusicNameNoEx(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			// Type 4 is the audio group in typeMap; names in any other group come back unchanged.
			int type = getFileType(fileName);
			if (type == 4 || type == 6) {
				return getFileNameNoEx(fileName);
			}
		}
		return fileName;
	}

	// 根据文件名获取文件去掉后缀的文件名
	public static String getFileNameNoEx(String filename) {
		// Cuts at the last dot, so "a.b.mp3" becomes "a.b", and a leading-dot name such as
		// ".bashrc" becomes an empty string; a name with no dot is returned as is.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	// 根据文件路径获取文件去掉后缀的文件名
	public static String getUriFileNameNoEx(String uri) {
		String filename = uri;
		if ((filename != null) && (filename.length() > 0)) {
			// Adding 1 to lastIndexOf turns "no separator" into index 0, so the whole string is
			// kept. For example "/sdcard/a/song.mp3" becomes "song.mp3" and then "song"; a path
			// ending in the separator returns the input unchanged.
			int dot = filename.lastIndexOf(File.separator) + 1;
			if ((dot > -1) && (dot < (filename.length()))) {
				filename = filename.substring(dot);
				if ((filename != null) && (filename.length() > 0)) {
					dot = filename.lastIndexOf('.');
					if ((dot > -1) && (dot < (filename.length()))) {
						return filename.substring(0, dot);
					}
				}
			}
		}
		return filename;
	}

	public static String parseDate(SyncFile file) {
		// update_time is read as epoch milliseconds; if parsing fails the method returns the empty
		// initial value. "hh" gives 12-hour clock hours.
		long uploadTime = 0;
		CharSequence charDate = "";
		try {
			String strDate = file.update_time;
			uploadTime = Long.valueOf(strDate);
			charDate = DateFormat.format("yyyy-MM-dd hh:mm", new Date(uploadTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charDate.toString();
	}

	/**
	 * 获取文件大小的描述字符串，已经带了单位
	 *
	 * @return 文件大小的描述字符串
	 */
	public static String getFileLengthLable(SyncFile file, int digit) {
		// meta_data is JSON parsed into FileMetaData. A null or blank string gives "0", a parse
		// exception gives an empty string, and a null parse result passes size 0, which becomes
		// the size_unknown text.
		String charDate = "";
		String metadata = file.meta_data;
		if (metadata != null) {
			try {
				if (!"".equals(metadata.trim())) {
					FileMetaData fileMetaData = JsonUtil.getObject(metadata, FileMetaData.class);
					return getFileLengthLabel(fileMetaData != null ? fileMetaData.fileSize : 0, digit);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return charDate;
			}
		}
		return "0";
	}


	/**
	 * 获取文件大小的描述字符串，精确到小数点2位，已经带了单位
	 *
	 * @return 文件大小的描述字符串
	 */
	public static String getFileLengthLable(SyncFile file) {
		return getFileLengthLable(file, 2);
	}

	/**
	 * 获取文件大小的描述字符串，精确到小数点2位，已经带了单位
	 *
	 * @param fileSize 文件的大小，长度，单位为byte
	 * @return 文件大小的描述字符串
	 */
	public static String getFileLengthLabel(long fileSize) {
		return getFileLengthLabel(fileSize, 2);
	}

	/**
	 * 获取文件大小的描述字符串，已经带了单位
	 *
	 * @param fileSize 文件的大小，长度，单位为byte
	 * @param digit    小数精确度
	 * @return 文件大小的描述字符串
	 */
	public static String getFileLengthLabel(long fileSize, int digit) {
		// Divides by 1024 and rounds to digit places on each step, counting the steps as the
		// sizeMap index. With 1,536,000 bytes and digit 2: 1500.00 (step 1), then 1.46 (step 2),
		// which is below 1024, so "1.46" plus the step-2 unit. Zero or negative sizes give the
		// size_unknown resource string.
		int size = 0;
		BigDecimal fSize = new BigDecimal(fileSize);
		BigDecimal quotient = new BigDecimal(1024);
		while (fSize.compareTo(quotient) >= 0) {
			fSize = fSize.divide(quotient, digit, BigDecimal.ROUND_HALF_UP);
			size++;
		}
		fSize = fSize.setScale(digit, BigDecimal.ROUND_HALF_UP);
		if (fSize.doubleValue() <= 0) {
			return LoochaApplication.getInstance().getResources().getString(R.string.size_unknown);
		}
		return fSize.toString() + sizeMap.get(size);
	}

	public static void fileScan(Context context, String fileName) {
		Uri data = Uri.parse("file://" + fileName);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	public static void copy(File sourceFile, File targetFile) throws IOException {
		FileInputStream input = null;
		FileOutputStream output = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			// A directory target is refused up front. Otherwise FileOutputStream truncates any
			// existing target before the copy.
			if (targetFile.exists() && targetFile.isDirectory()) {
				throw new IOException("Destination '" + targetFile + "' exists but is a directory");
			}
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			inputChannel = input.getChannel();
			outputChannel = output.getChannel();
			long size = inputChannel.size();
			long pos = 0;
			long count = 0;
			// Each pass moves at most 4096 bytes, and pos advances by the count actually moved, so
			// a short transfer is simply continued on the next pass.
			while (pos < size) {
				count = (size - pos) > 4096 ? 4096 : (size - pos);
				pos += outputChannel.transferFrom(inputChannel, pos, count);
			}
		} finally {
			if (outputChannel != null) {
				// force(true) pushes data and metadata to storage before close, so the length
				// check below sees the final size.
				outputChannel.force(true);
				outputChannel.close();
			}
			if (output != null) {
				output.flush();
				output.close();
			}
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (input != null) {
				input.close();
			}
		}
		// A copy that moved fewer bytes than the source holds still throws here, after every
		// resource has been closed.
		if (sourceFile.length() != targetFile.length()) {
			throw new IOException("Failed to copy full contents from '" + sourceFile + "" + targetFile + "'");
		}

	}

	public static void copy(InputStream inputStream, File targetFile) throws IOException {
		// Reads until read returns 0 or -1. Both streams are closed in the finally block, so the
		// caller's input stream is consumed and closed.
		if (targetFile.exists() && targetFile.isDirectory()) {
			throw new IOException("Destination '" + targetFile + "' exists but is a directory");
		}
		FileOutputStream output = null;
		try {
			int length = 0;
			byte[] buffer = new byte[1024];
			output = new FileOutputStream(targetFile);
			while ((length = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
		} finally {
			if (output != null) {
				output.flush();
				output.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public static void concat(File sourceFile, long startPosition, File targetFile) throws IOException {
		RandomAccessFile reader = null;
		FileOutputStream output = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			if (targetFile.exists() && targetFile.isDirectory()) {
				throw new IOException("Destination '" + targetFile + "' exists but is a directory");
			}
			// Appends the source bytes from startPosition to the end onto the target, which is
			// opened in append mode. A startPosition past the source length leaves the target
			// unchanged.
			reader = new RandomAccessFile(sourceFile, "");
			long size = reader.length();
			if (startPosition > size) {
				return;
			}
			// seek sets where the source channel starts reading; pos then counts from
			// startPosition to the source size in chunks of at most 4096 bytes.
			reader.seek(startPosition);
			output = new FileOutputStream(targetFile, true);
			inputChannel = reader.getChannel();
			outputChannel = output.getChannel();
			long pos = startPosition;
			long count = 0;
			while (pos < size) {
				count = (size - pos) > 4096 ? 4096 : (size - pos);
				pos += outputChannel.transferFrom(inputChannel, pos, count);
			}
		} finally {
			if (outputChannel != null) {
				outputChannel.force(true);
				outputChannel.close();
			}
			if (output != null) {
				output.flush();
				output.close();
			}
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Maps a lowercased, dot-prefixed extension to a group code: 4 audio, 5 video, 3 image;
	 * getFileType returns 2 for keys not found. The blocks below run in order, and a key put more
	 * than once keeps the last value put.
	 */
	private final static Map<String, Integer> typeMap = new HashMap<String, Integer>();

	static {
		// 音频
		typeMap.put(FILE_EXTENSION_DAT, 4);
		typeMap.put(FILE_EXTENSION_CDA, 4);
		typeMap.put(FILE_EXTENSION_MP1, 4);
		typeMap.put(FILE_EXTENSION_MP2, 4);
		typeMap.put(FILE_EXTENSION_MP3, 4);
		typeMap.put(FILE_EXTENSION_WAV, 4);
		typeMap.put(FILE_EXTENSION_MID, 4);
		typeMap.put(FILE_EXTENSION_MKA, 4);
		typeMap.put(FILE_EXTENSION_MOD, 4);
		typeMap.put(FILE_EXTENSION_MPE, 4);
		typeMap.put(FILE_EXTENSION_M4A, 4);
		typeMap.put(FILE_EXTENSION_3GP, 4);
		typeMap.put(FILE_EXTENSION_WMA, 4);
		typeMap.put(FILE_EXTENSION_AIFF, 4);
		typeMap.put(FILE_EXTENSION_AAC, 4);
		typeMap.put(FILE_EXTENSION_AC3, 4);
		typeMap.put(FILE_EXTENSION_AMR, 4);
		typeMap.put(FILE_EXTENSION_AIF, 4);
		typeMap.put(FILE_EXTENSION_RAM, 4);
		typeMap.put(FILE_EXTENSION_APE, 4);
		typeMap.put(FILE_EXTENSION_AU, 4);
		typeMap.put(FILE_EXTENSION_SND, 4);
		typeMap.put(FILE_EXTENSION_OGG, 4);
		typeMap.put(FILE_EXTENSION_FLAC, 4);
		typeMap.put(FILE_EXTENSION_RA, 4);
		typeMap.put(FILE_EXTENSION_PCM, 4);
		typeMap.put(FILE_EXTENSION_VOC, 4);

		// 视频
		typeMap.put(FILE_EXTENSION_VOB, 5);
		typeMap.put(FILE_EXTENSION_AVI, 5);
		typeMap.put(FILE_EXTENSION_MPG, 5);
		typeMap.put(FILE_EXTENSION_MPEG, 5);
		typeMap.put(FILE_EXTENSION_MP4, 5);
		typeMap.put(FILE_EXTENSION_RMVB, 5);
		typeMap.put(FILE_EXTENSION_RM, 5);
		typeMap.put(FILE_EXTENSION_MOV, 5);
		typeMap.put(FILE_EXTENSION_WMV, 5);
		typeMap.put(FILE_EXTENSION_DMF, 5);
		typeMap.put(FILE_EXTENSION_DAT, 5);
		typeMap.put(FILE_EXTENSION_MPE, 5);
		typeMap.put(FILE_EXTENSION_M2V, 5);
		typeMap.put(FILE_EXTENSION_MKV, 5);
		typeMap.put(FILE_EXTENSION_DIVX, 5);
		typeMap.put(FILE_EXTENSION_XVID, 5);
		typeMap.put(FILE_EXTENSION_MTS, 5);
		typeMap.put(FILE_EXTENSION_FLV, 5);
		typeMap.put(FILE_EXTENSION_3GP, 5);
		typeMap.put(FILE_EXTENSION_F4V, 5);
		typeMap.put(FILE_EXTENSION_OGM, 5);
		typeMap.put(FILE_EXTENSION_M2TS, 5);
		typeMap.put(FILE_EXTENSION_TS, 5);

		// 图片
		typeMap.put(FILE_EXTENSION_JPEG, 3);
		typeMap.put(FILE_EXTENSION_BMP, 3);
		typeMap.put(FILE_EXTENSION_JPG, 3);
		typeMap.put(FILE_EXTENSION_GIF, 3);
		typeMap.put(FILE_EXTENSION_RLE, 3);
		typeMap.put(FILE_EXTENSION_PNG, 3);
		typeMap.put(FILE_EXTENSION_DWG, 3);
		typeMap.put(FILE_EXTENSION_SVG, 3);
		typeMap.put(FILE_EXTENSION_DXF, 3);
		typeMap.put(FILE_EXTENSION_EPS, 3);
		typeMap.put(FILE_EXTENSION_TIF, 3);
		typeMap.put(FILE_EXTENSION_WMF, 3);
		typeMap.put(FILE_EXTENSION_TIFF, 3);
		typeMap.put(FILE_EXTENSION_SWF, 3);
		typeMap.put(FILE_EXTENSION_LBM, 3);
		typeMap.put(FILE_EXTENSION_DXB, 3);
		typeMap.put(FILE_EXTENSION_COL, 3);
		typeMap.put(FILE_EXTENSION_EMF, 3);
		typeMap.put(FILE_EXTENSION_PIC, 3);
		typeMap.put(FILE_EXTENSION_PSD, 3);
		typeMap.put(FILE_EXTENSION_ICO, 3);
		typeMap.put(FILE_EXTENSION_MAG, 3);
		typeMap.put(FILE_EXTENSION_MLV, 3);
		typeMap.put(FILE_EXTENSION_QT, 3);
	}

	public static boolean isLoochaPublicDir(String dir) {
		// Exact string equality with the three LoochaCookie directories, so a path that differs
		// only by a trailing separator does not match.
		if (LoochaCookie.audioDir.equals(dir) || LoochaCookie.photoDir.equals(dir)
				|| LoochaCookie.videoDir.equals(dir)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取文件名后缀
	 */
	public static String getExtensionName(String filename) {
		// Returns the text after the last dot, with case kept (unlike getFileType), e.g.
		// "photo.JPG" gives "JPG". A name with no dot, or one ending in a dot, is returned whole.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 删除文件夹下的所有文件，全部删除成功后再删除文件夹本身
	 *
	 * @param rootPath 文件夹路径
	 */
	public static void deleteDir(File rootPath) {
		// Depth-first: subdirectories are emptied before their own entry is renamed and deleted.
		// listFiles returns null for a non-directory or on an I/O error, and then nothing is done.
		File[] childFiles = rootPath.listFiles();
		if (childFiles != null) {
			boolean allDeleted = true;
			for (File child : childFiles) {
				if (child.isDirectory()) {
					deleteDir(child);
				}
				// Each child is renamed to its path plus the current milliseconds, and the renamed
				// path is deleted. If the rename fails, dest does not exist, delete returns false,
				// and the root is kept.
				File dest = new File(child.getAbsolutePath() + System.currentTimeMillis());
				child.renameTo(dest);
				boolean deletelSuccess = dest.delete();
				// Running AND of every child's delete result; the root itself is removed only when
				// all children were deleted.
				if (allDeleted && deletelSuccess) {
					allDeleted = true;
				} else {
					allDeleted = false;
				}
			}
			if (allDeleted) {
				rootPath.delete();
			}
		}
	}

	/**
	 * 删除文件或者文件夹
	 *
	 * @param path 路径
	 */
	public static boolean deleteFile(String path) {
		boolean result = true;
		// An empty path or a missing file returns true. The same rename-then-delete as deleteDir
		// is used, so a directory is removed only when it is already empty.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				File dest = new File(file.getAbsolutePath() + System.currentTimeMillis());
				file.renameTo(dest);
				boolean deletelSuccess = dest.delete();
				result = deletelSuccess;
			}
		}
		return result;
	}

	public static boolean isLocalFile(String src) {
		boolean result = false;
		if (!TextUtils.isEmpty(src)) {
			if (src.startsWith(SD_CARD_PATH) || src.startsWith("file://")) {
				String currentPath = src;
				if (currentPath.startsWith("file://")) {
					currentPath = currentPath.replace("file://", "");
				}
				File file = new File(currentPath);
				result = file.exists();
			}
		}
		return result;
	}

	public static void concat(String sourcePath, long startPosition, String targetPath) throws IOException {
		concat(new File(sourcePath), startPosition, new File(targetPath));
	}

	public static String getThumbnailPath(Context context, String filePath) {
		// Gets a MediaStore thumbnail through a blocking scan and saves it under "thumbnail_" plus
		// a hash of the path, or a timestamp if hashing throws. The same path always maps to the
		// same key. Returns null when the file is missing or no thumbnail is found.
		File file = new File(filePath);
		if (file.exists()) {
			Bitmap bmp = FileUtils.getBitmap(context, file);
			if (bmp != null) {
				String key = null;
				try {
					key = "thumbnail_" + HashEncoder.encode(filePath.getBytes(), 16);
				} catch (IOException e) {
					key = "thumbnail_" + System.currentTimeMillis();
				}
				return BitmapUtils.saveBitmap(key, bmp, true);
			}
		}
		return null;
	}

	public static Bitmap getBitmap(Context context, File file) {
		// connect() returns at once and the client blocks until the connection and scan callbacks
		// arrive, so the thread that delivers those callbacks must not be the caller. disconnect
		// runs in finally even if the wait is interrupted.
		SyncMediaScannerClient client = new SyncMediaScannerClient(context);
		MediaScannerConnection mediaScanner = new MediaScannerConnection(context, client);
		mediaScanner.connect();
		try {
			return client.scanForBitmap(mediaScanner, file);
		} finally {
			mediaScanner.disconnect();
		}
	}

	/**
	 * Writes the bitmap to the file as a JPEG of at most maxKb kilobytes, lowering the quality in
	 * steps of 10 until it fits; quality 10 is written even when it does not fit.
	 */
	public static void compressToFile(Bitmap bitmap, File file, int maxKb) throws IOException {
		// With maxKb 100 the cap is 102,400 bytes; quality tries 100, 90, 80 and so on down to 10
		// at most, so there are at most ten compress passes, and the first result under the cap is
		// written.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			out.writeTo(fileOut);
		} finally {
			fileOut.close();
		}
	}

	/**
	 * Compresses the image file in place to at most maxKb kilobytes; a file that holds no image
	 * is left as it is.
	 */
	public static void compressFile(File file, int maxKb) throws IOException {
		// The whole image is decoded into memory before compressToFile truncates the same file,
		// which is what lets the file be rewritten in place; the decoded bitmap is recycled here.
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return;
		}
		try {
			compressToFile(bitmap, file, maxKb);
		} finally {
			bitmap.recycle();
		}
	}

	/** Writes the bitmap to the file as a JPEG of at most maxKb kilobytes. */
	public static void compressBitmap(Bitmap bitmap, File file, int maxKb) throws IOException {
		// Unlike compressFile and compressImage, this does not recycle the bitmap; it stays owned
		// by the caller.
		compressToFile(bitmap, file, maxKb);
	}

	/** Writes the image of source to dest as a JPEG of at most maxKb kilobytes; no image, no change. */
	public static void compressImage(File source, File dest, int maxKb) throws IOException {
		// source and dest may differ; the bitmap decoded here is recycled after writing.
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(source.getAbsolutePath());
		if (bitmap != null) {
			try {
				compressToFile(bitmap, dest, maxKb);
			} finally {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Turns the scanner's asynchronous callbacks into a blocking call using this object's monitor.
	 * The connected and scanCompleted flags record a notify that happens before the wait starts,
	 * so it is not lost. The flags are never reset, so each instance serves one scan.
	 */
	private static class SyncMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		private Context context;
		private boolean scanCompleted = false;
		private Uri scannedUri;
		private boolean connected = false;

		public SyncMediaScannerClient(Context context) {
			this.context = context;
		}


		/**
		 * Waits for the connection only if it has not arrived yet; an interrupt there returns
		 * null. After the scan wait, the thumbnail kind is picked from getFileType of the path,
		 * and a null scannedUri yields null.
		 */
		public Bitmap scanForBitmap(MediaScannerConnection connection, File file) {
			Bitmap bmp = null;
			synchronized (this) {
				if (!connected) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
				}
				connection.scanFile(file.getAbsolutePath(), null);
				if (!scanCompleted) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (scannedUri != null) {
					int typeId = FileUtils.getFileType(file.getAbsolutePath());
					bmp = loadThumbnail(typeId, scannedUri.toString());
				}
			}
			return bmp;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// uri can be null when the scan fails, and scanForBitmap then returns null.
			synchronized (this) {
				scannedUri = uri;
				scanCompleted = true;
				notifyAll();
			}
		}

		@Override
		public void onMediaScannerConnected() {
			synchronized (this) {
				// Wakes the thread waiting in scanForBitmap so it can issue the scan request.
				connected = true;
				notifyAll();
			}
		}

		private Bitmap loadThumbnail(int typeId, String uriString) {
			Bitmap bmp = null;
			try {
				// The media id is the last URI path segment, e.g. ".../images/media/42" gives 42.
				// A non-numeric tail throws and is caught, so the result is null. Only groups 3
				// and 5 load a thumbnail.
				long dataId = Long.parseLong(uriString.substring(uriString.lastIndexOf('/') + 1));
				switch (typeId) {
					// 图片
					case 3:
						bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), dataId,
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						break;

					// 视频
					case 5:
						bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), dataId,
								MediaStore.Video.Thumbnails.MICRO_KIND, null);
						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

	}

	/**
	 * 解压ZIP包全部文件覆盖
	 */
	public static void unzip(String zipFile, UnzipListener listener) throws Exception {
		File srcFile = new File(zipFile);
		// Entries are written beside the archive and overwrite files of the same name.
		// canonicalParent ends with a separator so that a sibling such as "/data/dirX" does not
		// pass the prefix test for "/data/dir/".
		String parentPath = new File(zipFile).getParentFile().getAbsolutePath();
		String canonicalParent = new File(parentPath).getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(srcFile);
		for (Enumeration<?> entries = zf.entries(); entries
				.hasMoreElements(); ) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			File f = new File(parentPath, entry.getName());
			// 跳过解压后会落在目标目录之外的条目
			if (!f.getCanonicalPath().startsWith(canonicalParent)) {
				continue;
			}
			// This runs before the directory check, so a directory entry creates only its parent;
			// the folder itself appears when a file inside it is written.
			f.getParentFile().mkdirs();
			if (entry.isDirectory()) {
				continue;
			}
			InputStream in = zf.getInputStream(entry);
			BufferedInputStream bis = new BufferedInputStream(in);
			byte data[] = new byte[1024];
			int read = 0;
			FileOutputStream fos = new FileOutputStream(f);
			int BUFFER_SIZE = 1024;
			BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
			while ((read = bis.read(data, 0, BUFFER_SIZE)) != -1) {
				bos.write(data, 0, read);
			}
			bos.flush();
			bos.close();
			bis.close();
			if (listener != null) {
				listener.onFileUnzipped(f);
			}
		}
		if (listener != null) {
			// ZipFile.size() is the number of entries, reported once after all entries are done,
			// not a byte count.
			listener.onProgress(zf.size());
		}
	}

	/**
	 * onFileUnzipped is called after each written file; onProgress is called once at the end.
	 */
	public static interface UnzipListener {
		public void onProgress(int totalbytes);

		public void onFileUnzipped(File file);
	}

	public static String urlToLocalPath(String url) {
		try {
			// The same URL always maps to the same cache file name; if hashing throws, the URL is
			// returned unchanged.
			url = FileUtils.getDiskCacheDir().getPath() + File.separator + HashEncoder.encode(url.getBytes(), 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取缓存目录
	 */
	public static File getDiskCacheDir() {
		final Context context = LoochaApplication.getInstance().getApplicationContext();
		String cachePath = null;
		// The external app cache is used only if the write probe passes, so each call creates and
		// deletes a probe file; otherwise the internal cache directory is used.
		if (hasStorage(true)) {
			cachePath = LoochaCookie.getAppCacheDir();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath);
	}

	/**
	 * Sorts oldest first. The long difference is reduced to its sign rather than cast to int,
	 * which keeps large gaps in time from overflowing.
	 */
	private static class ModifiedTimeComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByModified((File) o1, (File) o2);
		}

		public int compareByModified(File o1, File o2) {
			long d = o1.lastModified() - o2.lastModified();
			if (d > 0) return 1;
			else if (d == 0) return 0;
			else return -1;
		}
	}

	private static Comparator<File> comparator = new ModifiedTimeComparator();

	/**
	 * Computed once at class load from whichever cache directory was selected then; later changes
	 * in storage state do not move it.
	 */
	public static String ROOM_SEARCH_HISTORY_PATH = getDiskCacheDir().getAbsolutePath() + "/room_search/room_search.txt";

	public static File[] getFilesSortByModifiedInFolder(File baseFile) {
		// Returns null when baseFile is not a listable directory; one or zero entries need no
		// sort.
		File[] files = baseFile.listFiles();
		if (files != null && files.length > 1) {
			Arrays.sort(files, comparator);
		}
		return files;
	}

	public static boolean isGifPicture(String src) {
		boolean gifFormat = false;
		// Compares the first three bytes with "GIF" using the default charset. A file shorter than
		// three bytes leaves zero bytes and gives false, and so does any read error.
		byte[] realMark = new byte[3];
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(src);
			fs.read(realMark, 0, 3);
			String fileTag = new String(realMark);
			gifFormat = "GIF".equals(fileTag);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return gifFormat;
	}


	/**
	 * 获取Assets里的文本文件
	 */
	public static String getStringFromAssets(String fileName) {
		// If the asset can't be opened, out is never created and null is returned. A read error
		// after that returns what was read so far. Bytes are decoded with the platform default
		// charset.
		AssetManager assetManager = LoochaApplication.getInstance().getAssets();
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] buffer = new byte[1024];
		try {
			in = assetManager.open(fileName);
			out = new ByteArrayOutputStream();
			for (int length; (length = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out != null ? out.toString() : null;
	}

	public static String createTmpFileName(String path) {
		try {
			// The same path always yields the same name; an empty path or a hashing failure falls
			// back to a timestamp.
			if (!TextUtils.isEmpty(path)) {
				return "_temp_" + HashEncoder.encode(path.getBytes(), 16);
			} else {
				return "_temp_" + System.currentTimeMillis();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "_temp_" + System.currentTimeMillis();
		}
	}

	public static long getFileSize(String filePath) {
		// -1 marks an empty path, a missing file or a directory, so it can be told apart from a
		// real zero-length file.
		long size = -1;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && !file.isDirectory()) {
				size = file.length();
			}
		}
		return size;
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		try {
			// A non-directory makes listFiles return null; the resulting exception is caught and
			// the size so far is returned. Each subdirectory catches its own errors, so one bad
			// folder does not stop the outer sum.
			File[] fileList = dir.listFiles();
			for (File aFileList : fileList) {
				if (aFileList.isDirectory()) {
					size = size + getFolderSize(aFileList);
				} else {
					size = size + aFileList.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static boolean writeThrowableInfoFile(Context context, String filePath, Throwable throwable) throws IOException {
		File file = new File(filePath);
		// Returns false for a directory path, a null throwable, or a file that can't be created.
		// mkdir makes only one level, so the grandparent directory must already exist.
		if (file.isDirectory() || throwable == null) {
			return false;
		}
		File parentFile = new File(file.getParent());
		if (!parentFile.exists() && !parentFile.mkdir()) {
			return false;
		}
		if (!file.exists() && !file.createNewFile()) {
			return false;
		}
		StringBuffer stringBuffer = new StringBuffer();
		long current = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
		stringBuffer.append("" + simpleDateFormat.format(new Date(current)) + "");
		stringBuffer.append(ApplicationUtil.getClientTag() + "\n");
		stringBuffer.append("User_id : " + LoochaCookie.getLoochaUserId() + "\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The throwable's trace is printed first, then each cause in the chain, walking getCause
		// until null.
		Throwable cause = throwable.getCause();
		throwable.printStackTrace(printWriter);
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		stringBuffer.append(writer.toString());
		FileOutputStream fileOutputStream = null;
		try {
			// Opened in append mode, so each call adds one record after the earlier ones. An
			// IOException from close in finally reaches the caller.
			fileOutputStream = new FileOutputStream(file, true);
			fileOutputStream.write(stringBuffer.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
		return true;
	}

	public static void copyAssetsFile(String strOutFileName, String strAssetsFileName)
			throws Exception {
		InputStream myInput;
		AssetManager am = LoochaApplication.getInstance().getAssets();
		// The target is truncated and rewritten; reading stops when read returns 0 or -1.
		myInput = am.open(strAssetsFileName);
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public static String getFileAbsolutePath(File dir, String path) {
		// Returns an empty string rather than null when the file is missing.
		String result = "";
		File file = new File(dir, path);
		if (file.exists())
			result = file.getAbsolutePath();
		return result;
	}

	/**
	 * 判断是不是媒体文件(图片视频音频)
	 */
	public static boolean isMediaFile(String filePath) {
		// True for the image, audio and video groups (3, 4, 5) of typeMap.
		if (!TextUtils.isEmpty(filePath)) {
			int type = getFileType(filePath);
			if (type == 3 || type == 4 || type == 5) {
				return true;
			}
		}
		return false;
	}

	public static String extractFileNameFromUrl(String url) {
		String fileName = "";
		if (url != null && !"".equals(url)) {
			int slash = url.lastIndexOf("/");
			if (slash >= 0 && slash < url.length() - 1) {
				fileName = url.substring(slash + 1);
			}
		}
		return fileName;
	}

	public static String getRtmpPushUrl(String canonicalUrl) {
		// Null for empty input. Otherwise the result is the input unchanged, or LoochaCookie's
		// live push server address followed by the input, as the prefix test chooses.
		String url = null;
		if (!TextUtils.isEmpty(canonicalUrl)) {
			url = canonicalUrl;
			if (!canonicalUrl.toLowerCase().startsWith("")) {
				url = LoochaCookie.getLivePushServerAddress();
				if (canonicalUrl.charAt(0) != '/') {
					url += "";
				}
				url += canonicalUrl;
			}
		}
		return url;
	}

	public static String getRtmpPullUrl(String canonicalUrl) {
		// Same form as getRtmpPushUrl but built on the live pull server address.
		String url = null;
		if (!TextUtils.isEmpty(canonicalUrl)) {
			url = canonicalUrl;
			if (!canonicalUrl.toLowerCase().startsWith("")) {
				url = LoochaCookie.getLivePullServerAddress();
				if (canonicalUrl.charAt(0) != '/') {
					url += "";
				}
				url += canonicalUrl;
			}
		}
		return url;
	}

	public static long getFreeSpaceSize(String absolutePath) {
		// Counts blocks available to the app, not all free blocks; the product is taken in long so
		// large volumes do not overflow.
		StatFs statFs = new StatFs(absolutePath);
		long blockSize = statFs.getBlockSize();
		long freeBlocks = statFs.getAvailableBlocks();
		return freeBlocks * blockSize;
	}

	public static long getTotalSpaceSizse(String absolutePath) {
		// Total block count times block size, taken in long so large volumes do not overflow.
		StatFs statFs = new StatFs(absolutePath);
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static String getDownloadUrl(String resId) {
		String url = null;
		if (!TextUtils.isEmpty(resId)) {
			if (resId.startsWith(SD_CARD_PATH) && new File(resId).exists()) {
				url = "" + resId;
			} else if (resId.toLowerCase().startsWith("http:") || resId.startsWith("file://")) {
				url = resId;
			} else {
				url = LoochaCookie.getCoreServerHost();
				if (resId.charAt(0) != '/') {
					url += "/";
				}
				url += resId + AppConstants.getUrlSuffix();
			}
		}
		return url;
	}

	public static String getDownloadUrlSuffix(String resId, String suffix) {
		// Same cases as getDownloadUrl; for a server id, suffix goes between the id and the common
		// URL suffix.
		String url = null;
		if (!TextUtils.isEmpty(resId)) {
			if (resId.startsWith(SD_CARD_PATH) && new File(resId).exists()) {
				url = "" + resId;
			} else if (resId.toLowerCase().startsWith("http:") || resId.startsWith("file://")) {
				url = resId;
			} else {
				url = LoochaCookie.getCoreServerHost();
				if (resId.charAt(0) != '/') {
					url += "/";
				}
				url += resId + suffix + AppConstants.getUrlSuffix();
			}
		}
		return url;
	}

	public static String getDownloadUrlSimple(String resId) {
		// Same cases as getDownloadUrl, but a server id gets no URL suffix.
		String url = null;
		if (!TextUtils.isEmpty(resId)) {
			if (resId.startsWith(SD_CARD_PATH) && new File(resId).exists()) {
				url = "" + resId;
			} else if (resId.toLowerCase().startsWith("http:") || resId.startsWith("file://")) {
				url = resId;
			} else {
				url = LoochaCookie.getCoreServerHost();
				if (resId.charAt(0) != '/') {
					url += "/";
				}
				url += resId;
			}
		}
		return url;
	}


	public static String saveHtmlToFile(String content, String fileName) {
		// The path is htmlDir and fileName joined by plain concatenation. Content is written as
		// UTF-8 over any old content. A write error is only logged and the URL is still returned;
		// null comes back only when the file can't be created.
		String filePath = null;
		try {
			File file = FileUtils.createFile(LoochaCookie.htmlDir + fileName);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bos.write(content.getBytes("UTF-8"));
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
			filePath = "file://" + file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	public static String findHtmlFile(String fileName) {
		// A zero-length file counts as absent, giving null.
		File file = new File(LoochaCookie.htmlDir + fileName);
		if (file.exists() && file.length() > 0) {
			return "file://" + file.getAbsolutePath();
		}
		return null;
	}

	public static UrlConstant createGetUrl(String url) {
		// Wraps the URL with the HTTP method; the other three builders below differ only in the
		// method.
		return new UrlConstant(url, HttpMethod.GET);
	}

	public static UrlConstant createPostUrl(String url) {
		return new UrlConstant(url, HttpMethod.POST);
	}

	public static UrlConstant createDeleteUrl(String url) {
		return new UrlConstant(url, HttpMethod.DELETE);
	}

	public static UrlConstant createPutUrl(String url) {
		return new UrlConstant(url, HttpMethod.PUT);
	}

	/**
	 * The word list in ConvertUtil is cleared only when the file exists, and before reading, so a
	 * read failure partway leaves a partial list. Each non-blank line is added untrimmed, and
	 * exceptions are dropped without logging.
	 */
	public static void getSensitiveWordsFromFile(File file) {
		BufferedReader br = null;
		try {
			if (!file.exists()) {
				return;
			} else {
				ConvertUtil.clearSensitiveWords();
			}
			String str;
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			while ((str = br.readLine()) != null) {
				if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
					ConvertUtil.addSensitiveWord(str);
				}
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static List<String> readFileByLines(String fileName) {
		// A missing file is created empty, so reading it never fails for absence. Lines are
		// inserted at index 0, so the last line comes first, and a repeat is skipped: lines A, B,
		// A give [B, A]. The contains check makes this quadratic in line count.
		List<String> list = new ArrayList<>();
		if (TextUtils.isEmpty(fileName)) {
			return list;
		}
		File fd = null;
		try {
			fd = FileUtils.createFile(fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
			return list;
		}
		BufferedReader reader = null;
		try {
			String tempString = null;
			reader = new BufferedReader(new FileReader(fd));
			while ((tempString = reader.readLine()) != null) {
				if (list.contains(tempString)) continue;
				else list.add(0, tempString);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return list;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return list;
	}

	public static boolean writeFileByLines(String fileName, String value) {
		// Appends value and a newline in the default charset; readFileByLines then lists this
		// entry first.
		boolean result = false;
		if (TextUtils.isEmpty(fileName)) {
			return result;
		}
		File fd = null;
		try {
			fd = FileUtils.createFile(fileName);
			FileWriter fw = new FileWriter(fd, true);
			fw.write(value + "\n");
			fw.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Computed on first call and reused; nothing resets it.
	 */
	private static String OUTER_ASSERTS_FILE_PATH = null;

	public static String getOuterAssertsFilePath() {
		if (OUTER_ASSERTS_FILE_PATH != null) {
			return OUTER_ASSERTS_FILE_PATH;
		} else {
			OUTER_ASSERTS_FILE_PATH = LoochaApplication.getInstance().getExternalCacheDir().getPath();
			return OUTER_ASSERTS_FILE_PATH;
		}
	}

	private static String OUTER_ZIP_FILE_PATH = null;

	/**
	 * The result is cached after the first call, and the value that call returns is the path of
	 * the private "inner_so" directory from getDir, the same one getInnerSoFilePath gives.
	 */
	public static String getOuterSoFilePath() {
		if (OUTER_ZIP_FILE_PATH != null) {
			return OUTER_ZIP_FILE_PATH;
		} else {
			if (FileUtils.hasStorage(true)) {
				OUTER_ZIP_FILE_PATH = LoochaCookie.outerZipDir;
			}
			String fileDirPath = "inner_so";
			File dir = LoochaApplication.getInstance().getDir(fileDirPath, Context.MODE_PRIVATE);
			OUTER_ZIP_FILE_PATH = dir.getPath();
			return OUTER_ZIP_FILE_PATH;
		}
	}

	public static String getInnerSoFilePath() {
		String fileDirPath = "inner_so";
		// getDir creates the private directory if it does not exist, so the path returned is
		// usable at once.
		File dir = LoochaApplication.getInstance().getDir(fileDirPath, Context.MODE_PRIVATE);
		return dir.getPath();
	}

	private static String INNER_WEEX_ZIP_PATH = null;

	public static String getInnerWeexZipPath() {
		// Cached after the first call; getDir creates the directory on that call.
		if (INNER_WEEX_ZIP_PATH != null) {
			return INNER_WEEX_ZIP_PATH;
		} else {
			String fileDirPath = "inner_weex_zip";
			File dir = LoochaApplication.getInstance().getDir(fileDirPath, Context.MODE_PRIVATE);
			INNER_WEEX_ZIP_PATH = dir.getPath();
			return INNER_WEEX_ZIP_PATH;
		}
	}

	private static String INNER_WEEX_JS_PATH = null;

	public static String getInnerWeexJsPath() {
		// Cached after the first call; getDir creates the directory on that call.
		if (INNER_WEEX_JS_PATH != null) {
			return INNER_WEEX_JS_PATH;
		} else {
			String fileDirPath = "inner_weex_js";
			File dir = LoochaApplication.getInstance().getDir(fileDirPath, Context.MODE_PRIVATE);
			INNER_WEEX_JS_PATH = dir.getPath();
			return INNER_WEEX_JS_PATH;
		}
	}

	public static void installApk(Context context, String apkPath) {
		// Does nothing if the APK is missing. From Android N on, a content URI from FileProvider
		// with authority package name plus ".FileProvider" and a read grant is used, so the
		// manifest must declare a provider with that authority; older versions get a file URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(apkPath);
		if (file.exists()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		}
	}

	public static String getM3u8File(String content) {
		String path;
		// Writes content as UTF-8 to a file in videoDir named from the current milliseconds.
		// Returns the path, or an empty string for empty content, an unwritable directory or an
		// I/O error. These files are removed later by clearVideoUrlFile.
		if (!TextUtils.isEmpty(content) && checkDirectoryWritable(LoochaCookie.videoDir)) {
			BufferedWriter bw = null;
			try {
				File file = new File(LoochaCookie.videoDir + "/" + System.currentTimeMillis() + "");
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
				bw.write(content);
				bw.flush();
				path = file.getPath();
			} catch (IOException e) {
				e.printStackTrace();
				path = "";
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			path = "";
		}
		return path;
	}

	public static String getFfconcatFile(List<String> files, List<Integer> durations) {
		return getFfconcatFile(LoochaCookie.videoDir, files, durations);
	}

	public static String getFfconcatFile(String dirPath, List<String> files, List<Integer> durations) {
		String path;
		// Returns an empty string for a null or empty list, an unwritable directory or an I/O
		// error. A name clash within the same millisecond deletes and rewrites the older file.
		if (files != null && !files.isEmpty() && checkDirectoryWritable(dirPath)) {
			BufferedWriter bw = null;
			try {
				File file = new File(dirPath, System.currentTimeMillis() + ".ffconcat");
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
				bw.write("ffconcat version 1.0\n");
				for (int i = 0; i < files.size(); i++) {
					if (!TextUtils.isEmpty(files.get(i))) {
						bw.write("file\t" + files.get(i) + "\n");
						// durations is indexed like files, so skipping an empty entry skips its
						// duration as well. Milliseconds are rounded to whole seconds: 2500 gives
						// 3 and 1499 gives 1.
						if (durations != null && i < durations.size()) {
							// 时长以毫秒传入，写入时换算为秒
							bw.write("duration\t" + Math.round(ConvertUtil.returnInt(durations.get(i)) / 1000.0F) + "\n");
						}
					}
				}
				bw.flush();
				path = file.getPath();
			} catch (IOException e) {
				e.printStackTrace();
				path = "";
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * Starts at 0, so the first call in a process always runs the cleanup.
	 */
	private static long lastClearVideoUrlFileTime = 0;

	public static void clearVideoUrlFile() {
		long now = System.currentTimeMillis();
		// 最多每小时清理一次
		if (now - lastClearVideoUrlFileTime >= 3600000L) {
			// Set before the task is queued, so calls made within the hour return at once even if
			// the earlier cleanup is still running.
			lastClearVideoUrlFileTime = now;
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					File dir = new File(LoochaCookie.videoDir);
					if (dir.exists() && dir.isDirectory()) {
						File[] children = dir.listFiles();
						if (children != null) {
							// Deletes every direct child of videoDir, including m3u8 and ffconcat
							// files written above; a subdirectory is removed only when it is
							// empty.
							for (int i = children.length - 1; i >= 0; i--) {
								if (children[i] != null) {
									try {
										children[i].delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			});
		}
	}
}
