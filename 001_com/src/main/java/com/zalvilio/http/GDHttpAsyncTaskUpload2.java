package com.zalvilio.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the portal's log folder: execute(url, logDir, zipDir) zips the files of logDir into
 * zipDir and POSTs the archive with the header and text parameters. CallBack hears the start,
 * the progress and the result on the main thread.
 */
public class GDHttpAsyncTaskUpload2 extends AsyncTask<String, Integer, String> {

    public interface CallBack {
        void onStart();

        void uploading(int progress);

        void onSuccess(String result);

        void onError(String details);
    }

    private final CallBack callBack;
    private final Map<String, String> headerParam;
    private final Map<String, String> textParam;
    private final boolean deleteZip;
    private String error;

    public GDHttpAsyncTaskUpload2(Context context, CallBack callBack, Map<String, String> headerParam,
                                  Map<String, String> textParam, boolean deleteZip) {
        this.callBack = callBack;
        this.headerParam = headerParam;
        this.textParam = textParam;
        this.deleteZip = deleteZip;
    }

    @Override
    protected void onPreExecute() {
        callBack.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        File logDir = new File(params.length > 1 ? params[1] : "");
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            error = "no logs";
            return null;
        }
        File zip = new File(params.length > 2 ? params[2] : logDir.getParent(), "logs.zip");
        HttpURLConnection conn = null;
        try {
            zip(files, zip);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/zip");
            if (headerParam != null) {
                for (Map.Entry<String, String> header : headerParam.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (textParam != null) {
                for (Map.Entry<String, String> text : textParam.entrySet()) {
                    conn.setRequestProperty("X-" + text.getKey(), text.getValue());
                }
            }
            long total = zip.length();
            long sent = 0;
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(zip);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    publishProgress((int) (sent * 100 / Math.max(1, total)));
                }
            } finally {
                in.close();
            }
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code;
                return null;
            }
            return GDHttp.read(conn.getInputStream());
        } catch (IOException e) {
            error = e.toString();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (deleteZip) {
                zip.delete();
            }
        }
    }

    private static void zip(File[] files, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callBack.uploading(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            callBack.onSuccess(result);
        } else {
            callBack.onError(error);
        }
    }
}
