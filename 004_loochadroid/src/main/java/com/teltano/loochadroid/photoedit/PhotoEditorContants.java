/*
 * Constants shared by the photo editor: photo-count limits, media type codes, the columns read
 * from the media store, a temporary folder on external storage, and the keys used to pass values
 * between screens through intents.
 */
package com.teltano.loochadroid.photoedit;

import android.os.Environment;
import android.provider.MediaStore;

public class PhotoEditorContants {

    public static final int TOAST_CENTER_ALERT = 1;
    public static final int PHOTO_SINGLE = 1;
    public static final int PHOTO_UNLIMITED = -1;
    public static final int PHOTO_ASPECT_UNLIMITED = -1;
    public static final int ROTATE_NINETY_DEGREES = 90;


    public static final int MEDIA_IMAGE = 0;
    public static final int MEDIA_VIDEO = 1;
    public static final int MEDIA_MUSIC = 2;

    /**
     * Not final, so other code can reassign or change this array at runtime; it selects only each
     * row's id and MIME type.
     */
    public static String[] MEDIA_STORE_COLUMNS = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
    };
    public static final int FLAG_START_CAMERA = -10000;

    /**
     * Evaluated once when the class is first loaded, so the path stays fixed for the rest of the
     * process.
     */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Ends with a slash so a file name can be appended directly.
     */
    public static final String LOOCHA_TMP_PATH = SD_CARD_PATH + "/Loocha/Video/.tmp/";

    /**
     * A sender and a receiver must use the same constant for an intent extra to be found.
     */
    public static class IntentExtrasNames{
        public static final String PHOTO_EDITOR_IMAGE = "_photo_edit";
        public static final String PHOTO_EDITOR_MULTI = "_photo_multi";
        public static final String PHOTO_EDITOR_NOGIF = "_photo_no_gif";
        public static final String PHOTO_EDITOR_ASPECT_X = "_photo_crop_x";
        public static final String PHOTO_EDITOR_ASPECT_Y = "_photo_crop_y";
        public static final String PHOTO_EDITOR_MEDIA = "_select_media";
        public static final String PHOTO_EDITOR_VIDEO_LIMIT = "_video_limit";

    	public static final String RESULT_FILE = "_result_file";    	
    	public static final String RESULT_PHOTO_LIST = "_result_file_list";
    	public static final String PHOTO_EDITOR_FILE_LIST = "_file_list";

        public static final String PHOTO_HIDE_ORIGINAL = "_photo_hide_original";
        public static final String PHOTO_TAKE_CAMERA = "_photo_take_camera";
    }
}
