/*
 * Loads plug-in classes from jar files through DexClassLoader after choosing the newest copy
 * available. There are two sources: jars bundled in assets and jars stored in LoochaCookie.appDir,
 * both named like "name_N.jar". The chosen jar is copied into a private directory keyed by the
 * app's version name. The version taken is recorded in dex_library.xml, so later loads reuse that
 * copy until a newer one turns up. The single instance is created when the class initialises, and
 * its constructor wipes all copies whenever the version name changes.
 */
package com.teltano.loochadroid.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DexPluginLoader {

	/**
	 * Root of the private "dex" directory, ending in a slash.
	 */
	private final String dexDir;

	/**
	 * Per-version-name subdirectory holding the copied jars and the loader's optimised output.
	 */
	private final String versionDir;

	/**
	 * If the directory for the current version name is missing, everything under "dex" is deleted
	 * first. This drops jars and optimised files left by older builds, so the cleanup runs once
	 * per upgrade.
	 */
	private DexPluginLoader() {
		dexDir = LoochaApplication.getInstance().getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + "/";
		File file = new File(dexDir);
		File version = new File(dexDir, ApplicationUtil.getPackageVersionName(LoochaApplication.getInstance()));
		if (!version.exists() || !version.isDirectory()) {
			if (file.exists()) {
				if (file.isDirectory()) {
					FileUtils.deleteDir(file.getAbsoluteFile());
				} else {
					file.delete();
				}
			}
			version.mkdirs();
		}
		versionDir = version.getAbsolutePath();
	}

	public static DexPluginLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Picks a source from three versions: saved (last copied), asset and stored. Saved 2, asset 3,
	 * stored 4 copies the stored jar. Saved 2, asset 3, stored 3 copies the asset. Saved 3, asset
	 * 0, stored 5 copies the stored jar. When nothing is newer, the existing copy is reused.
	 */
	public Object loadClassInstance(String dexName, String className) throws Exception {
		// the dex loader asks its parent first: a plug-in built into the app loads from the app's class path
		try {
			return LoochaApplication.getInstance().getClassLoader().loadClass(className).newInstance();
		} catch (ClassNotFoundException e) {
		}
		File dex = null;
		int oldDex = getSavedDexVersion(dexName);
		int assetDex = getAssetDexVersion(dexName);
		int storageDex = getStoredDexVersion(dexName);
		if (assetDex > oldDex) {
			if (storageDex > assetDex) {
				dex = extractStoredDex(dexName, storageDex);
			} else {
				dex = extractAssetDex(dexName, assetDex);
			}
		} else if (storageDex > oldDex) {
			dex = extractStoredDex(dexName, storageDex);
		}
		// Also covers an extraction that left no file under the final name.
		if (dex == null || !dex.exists()) {
			dex = prepareDexFile(dexName);
		}
		// versionDir doubles as the optimised output directory. The app loader is the parent, so
		// classes the app already has resolve from it.
		DexClassLoader loader = new DexClassLoader(dex.getAbsolutePath(), versionDir, null, LoochaApplication.getInstance().getClassLoader());
		Class<?> ic = loader.loadClass(className);
		return ic.newInstance();
	}

	/**
	 * Keeps an existing copy. Otherwise it copies the asset named exactly dexName, or failing that
	 * the same name from appDir. The copy goes to a .tmp file first and is renamed afterwards, so
	 * a partial copy never sits under the final name.
	 */
	private File prepareDexFile(String dexName) throws IOException {
		File dexFile = new File(versionDir, dexName);
		if (!dexFile.exists()) {
			boolean found = false;
			File dexTempFile = new File(versionDir, dexName + ".tmp");
			dexTempFile.deleteOnExit();
			Context context = LoochaApplication.getInstance();
			AssetManager asset = context.getAssets();
			String[] assetDex = asset.list("");
			for (String d : assetDex) {
				if (d.equals(dexName)) {
					InputStream inputStream = asset.open(dexName);
					FileUtils.copy(inputStream, dexTempFile);
					found = true;
					break;
				}
			}
			if (!found) {
				File srcFile = new File(LoochaCookie.appDir, dexName);
				FileUtils.copy(srcFile, dexTempFile);
			}
			dexTempFile.renameTo(dexFile);
			dexTempFile.delete();
		}
		return dexFile;
	}

	private File extractAssetDex(String dexName, int dexVersion) throws IOException {
		File dexFile = new File(versionDir, dexName);
		dexFile.deleteOnExit();
		// "plugin.jar" with version 3 becomes "plugin_3.jar".
		String dexNameNew = dexName.replace(".jar", "_" + dexVersion + ".jar");
		File dexTempFile = new File(versionDir, dexName + ".tmp");
		dexTempFile.deleteOnExit();
		Context context = LoochaApplication.getInstance();
		AssetManager asset = context.getAssets();
		String[] assetDex = asset.list("");
		// If no asset matches, the temp file is never written. The returned file is then whatever
		// copy already sits under the final name, if any, and loadClassInstance checks for that.
		for (String d : assetDex) {
			if (d.equals(dexNameNew)) {
				InputStream inputStream = asset.open(dexNameNew);
				FileUtils.copy(inputStream, dexTempFile);
				break;
			}
		}
		dexTempFile.renameTo(dexFile);
		dexTempFile.delete();
		saveDexVersion(dexName, dexVersion);
		return dexFile;
	}

	private File extractStoredDex(String dexName, int dexVersion) throws IOException {
		File dexFile = new File(versionDir, dexName);
		dexFile.deleteOnExit();
		String dexNameNew = dexName.replace(".jar", "_" + dexVersion + ".jar");
		File dexTempFile = new File(versionDir, dexName + ".tmp");
		dexTempFile.deleteOnExit();
		File srcFile = new File(LoochaCookie.appDir, dexNameNew);
		FileUtils.copy(srcFile, dexTempFile);
		dexTempFile.renameTo(dexFile);
		dexTempFile.delete();
		saveDexVersion(dexName, dexVersion);
		return dexFile;
	}

	/**
	 * The key is the jar name without ".jar", stored in dex_library.xml.
	 */
	private void saveDexVersion(String dexName, int dexVersion) {
		String name = dexName.replace(".jar", "");
		ApplicationUtil.setInt(LoochaApplication.getInstance(), name, dexVersion, "dex_library.xml");
	}

	public int getSavedDexVersion(String dexName) {
		String name = dexName.replace(".jar", "");
		return ApplicationUtil.getInt(LoochaApplication.getInstance(), name, "dex_library.xml", 0);
	}

	/**
	 * Assets are scanned at most once per app version code, because the "_ver" key remembers which
	 * version code was scanned and a repeat call returns 0. The finally block records that key
	 * even if listing the assets throws. With assets "plugin_2.jar" and "plugin_5.jar",
	 * "plugin.jar" gives 5, while "pluginx_9.jar" is skipped because its first part is not
	 * "plugin".
	 */
	public int getAssetDexVersion(String dexName) throws IOException {
		Application context = LoochaApplication.getInstance();
		String verSaveKey = dexName + "_ver";
		int ret = 0;
		int verCheck = ApplicationUtil.getInt(context, verSaveKey, "dex_library.xml", 0);
		int version = ApplicationUtil.getVersionCode(context);
		if (verCheck == version)
			return ret;
		try {
			String dexNamePrefix = dexName.replace(".jar", "");
			String[] assetDex = LoochaApplication.getInstance().getAssets().list("");
			for (String d : assetDex) {
				d = d.replace(".jar", "");
				if (d.startsWith(dexNamePrefix)) {
					String[] ss = d.split("_");
					if (ss.length > 1 && ss[0].equals(dexNamePrefix)) {
						ret = Math.max(ret, ConvertUtil.stringToInt(ss[1]));
					}
				}
			}
		} finally {
			ApplicationUtil.setInt(context, verSaveKey, version, "dex_library.xml");
		}
		return ret;
	}

	/**
	 * Parses appDir the same way as the asset scan, but on every call. A missing or unlistable
	 * directory gives a null list and so 0.
	 */
	public int getStoredDexVersion(String dexName) {
		int ret = 0;
		String dexNamePrefix = dexName.replace(".jar", "");
		String[] storedDex = new File(LoochaCookie.appDir).list();
		if (storedDex != null) {
			for (String d : storedDex) {
				d = d.replace(".jar", "");
				if (d.startsWith(dexNamePrefix)) {
					String[] ss = d.split("_");
					if (ss.length > 1 && ss[0].equals(dexNamePrefix)) {
						ret = Math.max(ret, ConvertUtil.stringToInt(ss[1]));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Built during class initialisation, so the constructor's directory work needs
	 * LoochaApplication's instance to exist before this class is first touched.
	 */
	private static final DexPluginLoader INSTANCE = new DexPluginLoader();
}
