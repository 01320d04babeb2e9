/*
 * Keeps a local resource folder in step with a manifest on the server. run fetches the manifest
 * and adds its lines to pendingNames. It then deletes local files the manifest does not name,
 * downloads each named file from the base URL and unzips any zip, and finally notifies the
 * listener once. rootDir is static, so resolvePath builds paths under the root set by whichever
 * instance was constructed last. Executors see this task at a fixed priority of -1.
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.Context;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.PriorityExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NetIconDownload implements PriorityExecutor.Prioritized,Runnable {
	/**
	 * Kept in the root next to the resources, and deleteUnlistedIn spares it by matching this
	 * exact relative name.
	 */
	private final String manifestName = ".files";								// 文件列表
	private final String tag=NetIconDownload.class.getSimpleName();
	private static String rootDir;												// 保存的根目录，存放资源
	/**
	 * Relative paths, one per manifest line; filled by readManifest, then used by deleteUnlisted
	 * and downloadPending.
	 */
	private Set<String> pendingNames = new HashSet<String>();					// 需要下载更新的文件
	/**
	 * Held weakly so a pending task does not keep its listener alive.
	 */
	private WeakReference<DownloadListener2> listener;							// 回调
	private String baseUrl;														// 下载文件需要的基本地址

	public NetIconDownload(Context context, DownloadListener2 listener) {
		rootDir = context.getDir("netres", Context.MODE_PRIVATE).getAbsolutePath() + "/";
		this.listener = new WeakReference<DownloadListener2>(listener);
	}

	public NetIconDownload(Context context) {
		this(context, null);
	}

	@Override
	public void run() {
		// Any exception restarts the whole sync after 500 ms, except a ConnectException or an
		// IOException whose text contains 404; those end the task without notifying the listener.
		while (true) {
			try {
				if (readManifest()) {
					deleteUnlisted();
					downloadPending();
				}
				// Reached even when the manifest download returns false, so listeners also hear
				// about a sync that fetched nothing.
				notifyListener();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException || (e instanceof IOException && e.toString().contains("404"))) {
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	// 生成每个文件名对应的本地保存路径
	public static String resolvePath(String name) {
		return rootDir + name;
	}

	// 删除不在列表中的文件
	private void deleteUnlisted() {
		// The empty prefix gives top-level files names without a leading slash, e.g. root/a/b.png
		// is checked as a/b.png.
		String pathName = "";
		File dir = new File(rootDir);
		deleteUnlistedIn(pathName, dir);
	}

	private void deleteUnlistedIn(String parentPath, File file) {
		File[] files = file.listFiles();
		for (File subFile : files) {
			String pathName = null;
			if (parentPath == null || parentPath.trim().equals("")) {
				pathName = subFile.getName();
			} else {
				pathName = parentPath + "/" + subFile.getName();
			}
			if (subFile.isDirectory()) {
				deleteUnlistedIn(pathName, subFile);
			} else {
				// Directories themselves are kept; only files whose relative path is not listed,
				// other than the manifest, are removed.
				if (!pendingNames.contains(pathName) && !pathName.equals(manifestName)) {
					subFile.delete();
				}
			}
		}
	}

	// 逐个下载列表中的文件
	private void downloadPending() {
		for (String name : pendingNames) {
			String destinationPath = null;
			// Names whose canonical path leaves the root, e.g. ../x, are skipped and not
			// downloaded.
			if (!isInsideRoot(resolvePath(name))) {
				continue;
			}
			// A failed download skips the file. A failed unzip deletes the file and retries it
			// every 20 ms.
			while (true) {
				try {
					destinationPath = resolvePath(name);
					if (!HttpClient2.getInstance().downloadFile(buildUrl(name), destinationPath, false)) {
						break;
					}
					if (FileUtils.getExtensionName(name).equalsIgnoreCase("zip")) {
						FileUtils.unzip(destinationPath, null);
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// destinationPath is set before any call that can throw, so the file
						// deleted here is the one for the current name.
						new File(destinationPath).delete();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 判断路径是否位于资源根目录之内
	private static boolean isInsideRoot(String path) {
		try {
			String base = new File(rootDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended before the prefix test so a sibling such as netres2 does
			// not count as inside netres.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 资源目录中只剩列表文件，或另一项是空目录时，删除本地列表文件
	private void deleteStaleManifest(String localPath) {
		File rootFile = new File(rootDir);
		if (rootFile.isDirectory()) {
			File[] files = rootFile.listFiles();
			if (files == null) return;
			if (files.length == 1) {
				rootFile = new File(localPath);
				rootFile.delete();
			} else if (files.length == 2) {
				boolean deleteManifest = false;
				for (File file : files) {
					if (file.isDirectory()) {
						if (file.listFiles() == null || file.listFiles().length == 0)
							deleteManifest = true;
					}
				}
				if (deleteManifest) {
					rootFile = new File(localPath);
					rootFile.delete();
				}
			}
		}
	}

	// 读取变更列表
	private boolean readManifest() throws Exception {
		String localFilePath = resolvePath(manifestName);
		deleteStaleManifest(localFilePath);
		File file = new File(localFilePath);
		if (HttpClient2.getInstance().downloadFile(buildUrl(manifestName), localFilePath, false)) {
			// The file is read with a single read call into a buffer sized from its length,
			// decoded with the platform default charset and split on newlines.
			byte[] bytes = new byte[(int) file.length()];
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				inputStream.read(bytes);
				String content = new String(bytes);
				String[] files = content.split("\n");
				// Duplicate lines collapse into one entry in the set.
				Collections.addAll(pendingNames, files);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int getPriority() {
		// setPriority2 ignores its argument, so the executor always sees -1.
		return -1;
	}

	@Override
	public void setPriority2(int priority) {

	}

	private String getBaseUrl() {
		// Fetched on first use and cached for the life of this instance.
		if (baseUrl == null) {
			baseUrl = AppDelegate.getNetResDir();
		}
		return baseUrl;
	}

	private String buildUrl(String name) {
		return getBaseUrl() + name;
	}

	// 发送消息
	private void notifyListener() {
		try {
			// Clearing the reference afterwards means the callback fires at most once per
			// instance; both arguments are null, so no file is reported.
			if (listener != null && listener.get() != null)
				listener.get().onDownloadComplete((String) null, (File) null);
			listener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
