/*
 * Keeps local Weex bundle files in step with the server. syncWeexFiles reads a remote list of file
 * names and downloads the missing zips, or full.zip when more than two are missing. It unpacks
 * them into the JS directory and stores the outcome in the "weex_file_cache" flag.
 * downloadToNodeJs fetches one file into the node_js folder. A lazily built OkHttpClient reuses
 * the API client's settings and adds a one-thread dispatcher and a disk cache. The list request
 * can therefore be answered from cache. isInsideDir checks each target path before anything is
 * written.
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class WeexFileManager {
    /**
     * Built once when the class loads, from the core host at that moment.
     */
    public static final String remoteBaseUrl = LoochaCookie.getCoreServerHost()+"/m/wxlc/";

    /**
     * Despite the name, this is the remote URL of the file list; the list is plain text with one
     * file name per line.
     */
    private static final String localFilesDir =  LoochaCookie.getCoreServerHost()+"/m/wxlc/.files";

    private static OkHttpClient httpClient;

    public static void syncWeexFiles(){
        ThreadPools.ThreadPool.getHighInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean status = false ;
                Request.Builder builder = new Request.Builder().url(localFilesDir);
                builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
                builder.addHeader("User-Agent", AppConstants.USER_AGENT);
                CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                // An empty CacheControl adds no directives, so OkHttp's usual cache rules choose
                // between the cached copy and the network.
                builder.cacheControl(cacheBuilder.build());

                Request request = builder.build();
                OkHttpClient client = getHttpClient();
                Response res = null;
                try {
                    // A 200 networkResponse means the server sent a new list. A pure cache hit or
                    // a 304 revalidation does not give one, and then the list is processed only if
                    // the flag from the last sync is not true.
                    res = client.newCall(request).execute();
                    //文件列表有更新或本地尚无缓存时才处理
                    if((res.networkResponse()!=null&&res.networkResponse().code()==200)||!ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(),"weex_file_cache")) {

                        InputStream is = res.body().byteStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        List<String> zips = new ArrayList<>();
                        List<String> localFiles = listLocalFiles();
                        String line;
                        while((line=reader.readLine())!=null){
                            // Skips names already present in the zip directory and full.zip
                            // itself, leaving only the missing archives.
                            if(!localFiles.contains(line)&&!TextUtils.equals(line,"full.zip")){
                                zips.add(line);
                            }
                        }
                        // Example: the list is a.zip, b.zip, c.zip and a.zip is local, so zips
                        // holds two entries and each is fetched. With three missing, only full.zip
                        // is fetched. With none missing, status stays false and the flag is stored
                        // as false.
                        if(zips.size()<=2){
                            for(String location:zips){
                                // Stops at the first failure; archives that already succeeded stay
                                // on disk.
                                status = downloadAndUnzip(location);
                                if(!status){
                                    break;
                                }
                            }
                        }else{
                            status = downloadAndUnzip("full.zip");
                        }

                        if(status){
                            // A stored true lets later syncs skip work when the list comes back
                            // from cache unchanged.
                            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(),"weex_file_cache",true);
                        }else{
                            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(),"weex_file_cache",false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(res!=null){
                        // Runs on every path, including exceptions, so the list response body is
                        // always released.
                        Util.closeQuietly(res.body());
                    }
                }
            }
        });

    }

    /**
     * Uses the shared ApiClient client, not the caching one. It returns false for names that would
     * leave the zip directory, for responses that are not successful, and when unzipping fails.
     * Read errors delete the partial file and rethrow.
     */
    private static boolean downloadAndUnzip(String location) throws Exception {
        boolean status = false ;
        File zipDir = new File(FileUtils.getInnerWeexZipPath());
        if (!isInsideDir(zipDir, new File(zipDir, location))) {
            return status;
        }
        Request.Builder builder = new Request.Builder().url(remoteBaseUrl+location);
        Request request = builder.build();
        Response res = ApiClient.getInstance().getClient().newCall(request).execute();
        if(res.isSuccessful()){
            InputStream is = res.body().byteStream();
            File file = new File(FileUtils.getInnerWeexZipPath(),location);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int read = 0;
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                while((read= bis.read(buf, 0, buf.length))!=-1){
                    fos.write(buf,0,read);
                }
            } catch (Exception e) {
                Util.closeQuietly(fos);
                Util.closeQuietly(bis);
                // Removing the partial zip stops listLocalFiles from reporting it as present, so
                // the next sync fetches it again.
                file.delete();
                throw e;
            }
            fos.close();
            bis.close();
            if(file.exists()){
                status = ZipUtil.unzipFile(file,FileUtils.getInnerWeexJsPath(),true);
                if(!status){
                    // A zip that fails to unpack is deleted for the same reason, so it counts as
                    // missing next time.
                    file.delete();
                    return status;
                }
            }
        }else{
            // Closes the unused body of an unsuccessful response; status remains false.
            res.body().close();
        }
        return status;
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved before comparing. The trailing
     * separator stops a sibling from passing: with base /x/zip, the file /x/zipper/a is rejected.
     */
    public static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static OkHttpClient getHttpClient(){
        if(httpClient == null){
            // Core size 0, maximum 1 and a SynchronousQueue give at most one download thread,
            // which ends after 60 idle seconds.
            ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    Util.threadFactory("js_download_thread", false));
            // The response cache lives in the JS directory with a limit of 10 * 1024 * 1024 =
            // 10,485,760 bytes.
            httpClient =
                    ApiClient.getInstance().getClient().newBuilder().dispatcher(new Dispatcher(executorService))
                    .cache(new Cache(new File(FileUtils.getInnerWeexJsPath()), 10 * 1024 * 1024))
                    .build();
        }
        return httpClient;
    }

    public static void downloadToNodeJs(final String url, final String location){
        ThreadPools.ThreadPool.getHighInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File nodeJsDir = new File(FileUtils.getInnerWeexJsPath()+"/node_js");
                    // Rejects a location such as "../x.js" that would resolve outside node_js.
                    if (!isInsideDir(nodeJsDir, new File(nodeJsDir, location))) {
                        return;
                    }
                    Request.Builder builder = new Request.Builder().url(url);
                    builder.cacheControl(new CacheControl.Builder().build());
                    Request request = builder.build();
                    Response res = getHttpClient().newCall(request).execute();
                    // Accepts a successful response served only from cache, or a new 200 from the
                    // network. A 304 revalidation matches neither, so the existing file is left as
                    // it is.
                    if ((res.networkResponse() == null && res.isSuccessful())||(res.networkResponse()!=null&&res.networkResponse().code()==200)) {
                        InputStream is = res.body().byteStream();
                        File file = new File(FileUtils.getInnerWeexJsPath()+"/node_js", location);
                        // Creates missing parent folders, because location may hold subfolders.
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int read = 0;
                        BufferedInputStream bis = new BufferedInputStream(is);
                        try {
                            while ((read = bis.read(buf, 0, buf.length)) != -1) {
                                fos.write(buf, 0, read);
                            }
                        } catch (Exception e) {
                            Util.closeQuietly(fos);
                            Util.closeQuietly(bis);
                            throw e;
                        }
                        fos.close();
                        bis.close();
                    } else {
                        res.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns bare file names, not paths. The list is empty when the zip directory does not exist.
     */
    public static List<String> listLocalFiles(){
        List<String> files = new ArrayList<>();
        File file = new File(FileUtils.getInnerWeexZipPath());
        if(file.exists()&&file.isDirectory()){
            File [] subs = file.listFiles();
            for(File f:subs){
                files.add(f.getName());
            }
        }
        return files;
    }

    /**
     * Matches only direct children by exact name. Returns null when the directory or file is
     * absent or cannot be opened, and the caller must close the returned stream.
     */
    public static InputStream openLocalFile(String dir,String fileName){
        File file = new File(dir);
        if(file.exists()&&file.isDirectory()){
            File [] subs = file.listFiles();
            for(File f:subs){
                if(TextUtils.equals(f.getName(),fileName)){
                    try {
                        return new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static String readStreamToString(InputStream is) {
        BufferedReader br = null;
        try {
            // available() only sizes the builder; the extra 10 keeps the capacity above zero when
            // it reports 0.
            StringBuilder sb = new StringBuilder(is.available() + 10);
            br = new BufferedReader(new InputStreamReader(is));
            char[] buf = new char[4096];
            int read;
            while ((read = br.read(buf)) > 0) {
                sb.append(buf, 0, read);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error returns an empty string. The finally block closes the reader and the
            // given stream either way, so the caller must not reuse the stream.
            return "";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
