/*
 * Classifies files into broad media kinds by extension and resolves a Uri to a file-system path.
 * getFileType does only case-insensitive string matching with no disk access, so it also accepts
 * URLs that end in a query string. getPathFromUri takes the path straight from file or scheme-less
 * Uris. For content Uris it looks up the DATA column through the ContentResolver.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public enum FileType {
    IMAGE, VIDEO, MUSIC, DOC, PDF, PPT, XLS, TXT, UNKNOWN;

    /**
     * Returns null for a null Uri, for any scheme other than file and content, and for a content
     * Uri whose query gives no cursor, no row or no DATA column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = context
                        .getContentResolver()
                        .query(uri, new String[]{MediaStore.Files.FileColumns.DATA},
                                null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    // Closed inside the null check, so the cursor is released whether or not a row
                    // was found.
                    cursor.close();
                }
            }
        }
        return path;
    }

    public static FileType getFileType(String path) {
        // The extension is everything after the last dot, so "/music/Song.MP3" gives "MP3" and
        // matches MUSIC. With no dot, lastIndexOf gives -1 and the whole path is used; that
        // matches nothing and yields UNKNOWN unless the whole path equals a known extension.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        // Strips a query suffix, so "clip.mp4?token=1" gives "mp4" and therefore VIDEO.
        int position = extension.indexOf("?");
        if (position > -1) {
            extension = extension.substring(0, position);
        }
        // The checks run in a fixed order, but no extension appears in two groups, so each
        // extension maps to exactly one type.
        if (extension.equalsIgnoreCase("pdf")) {
            return PDF;
        } else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wma") ||
                extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("m4a") ||
                extension.equalsIgnoreCase("flac") || extension.equalsIgnoreCase("aac") ||
                extension.equalsIgnoreCase("ac3") || extension.equalsIgnoreCase("ogg") ||
                extension.equalsIgnoreCase("amr") || extension.equalsIgnoreCase("ape") ||
                extension.equalsIgnoreCase("m4p")) {
            return MUSIC;
        } else if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("tiff")) {
            return IMAGE;
        } else if (extension.equalsIgnoreCase("m4v") || extension.equalsIgnoreCase("wmv") ||
                extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mp4") ||
                extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mkv") ||
                extension.equalsIgnoreCase("rmvb") || extension.equalsIgnoreCase("flv") ||
                extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("m3u8") ||
                extension.equalsIgnoreCase("vob") || extension.equalsIgnoreCase("swf") ||
                extension.equalsIgnoreCase("mov")) {
            return VIDEO;
        } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
            return DOC;
        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
            return XLS;
        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
            return PPT;
        } else if (extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("html") ||
                extension.equalsIgnoreCase("htm") || extension.equalsIgnoreCase("css") ||
                extension.equalsIgnoreCase("js") || extension.equalsIgnoreCase("java") ||
                extension.equalsIgnoreCase("c")) {
            return TXT;
        }

        // Empty extensions, as from a path ending in a dot, also fall through to here.
        return UNKNOWN;
    }
}
