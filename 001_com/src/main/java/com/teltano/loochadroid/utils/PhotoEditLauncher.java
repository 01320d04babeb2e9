/*
 * Opens the album picker component and routes the chosen images to ActCampusTuSdkEditor, or opens
 * that editor directly for a known file path. The public start methods lead into
 * startComponentEditor, which clamps the selection count for the picker. When the picker finishes,
 * its delegate calls dispatchResult, which gathers the image paths into a list and packs them,
 * with the crop size and option flags, into a Bundle. The editor is started with
 * startActivityForResult, so the caller receives the outcome in onActivityResult under the given
 * request code.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.fragment.AlbumComponent;
import com.teltano.loochadroid.ui.ActCampusTuSdkEditor;

import java.util.ArrayList;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 启动编辑图片
 */
public class PhotoEditLauncher {

    /**
     * 启动图片编辑
     *
     * @param snapChat 是否是显示阅后即焚
     */
    public static void startEditor(Activity activity, int reqCode, boolean snapChat, boolean selectWithButtonSure) {
        // Selects a single image with no crop and GIFs allowed.
        startComponentEditor(activity, 1, reqCode, 0, 0, snapChat, true, selectWithButtonSure);
    }

    /**
     * 根据已有文件调起编辑，文件为空时从相册选择
     */
    public static void startEditorForFile(Activity activity, int cutX, int cutY, String path, int reqCode, boolean selectWithButtonSure) {
        // A non-null path skips the picker and opens the editor in crop-only mode with snap-chat
        // off. A null path opens the picker for one image with the given crop size.
        if (path != null) {
            startEditorWithPath(activity, path, reqCode, 1, cutX, cutY, false, selectWithButtonSure);
        } else {
            startComponentEditor(activity, 1, reqCode, cutX, cutY, false, true, selectWithButtonSure);
        }
    }

    /**
     * 最多选择9张图片来启动编辑器
     */
    public static void startEditorMulti(Activity activity, int code, boolean snapChat, boolean selectWithButtonSure) {
        // Selects up to nine images with no crop.
        startComponentEditor(activity, 9, code, 0, 0, snapChat, true, selectWithButtonSure);
    }

    /**
     * 按指定的选择数量启动编辑器
     */
    public static void startEditorWithLimit(Activity activity, int limit, int code, boolean snapChat, boolean selectWithButtonSure) {
        startComponentEditor(activity, limit, code, 0, 0, snapChat, true, selectWithButtonSure);
    }

    /**
     * Unlike the other picker entry points shown, this one passes selectWithGif as false.
     */
    public static void startEditorWithCrop(Activity activity, int limit, int cropX, int cropY, int code, boolean snapChat, boolean selectWithButtonSure) {
        startComponentEditor(activity, limit, code, cropX, cropY, snapChat, false, selectWithButtonSure);
    }

    public static void startComponentEditor(final Activity activity, final int limit, final int requestCode, final int cropX, final int cropY, final boolean snapChat, final boolean selectWithGif, final boolean selectWithButtonSure) {
        // Clamps the picker's maximum to 1..9, so 12 becomes 9 and 0 or a negative value becomes
        // 1. The unclamped limit still goes to dispatchResult and ends up in the bundle.
        int temp = limit;
        if (limit >= 10) {
            temp = 9;
        } else if (limit <= 0) {
            temp = 1;
        }
        final int num = temp;
        AlbumComponent albumComponent = AlbumComponent.create(activity, new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment fragment) {
                // Dismisses the component's progress hub at once before moving on to the editor.
                fragment.hubDismissRightNow();
                dispatchResult(activity, result, requestCode, limit, cropX, cropY, snapChat, selectWithGif, selectWithButtonSure);
            }
        });
        albumComponent.componentOption().albumListOption().setMaxSelection(num);
        albumComponent.setAutoDismissWhenCompleted(true);
        albumComponent.showComponent();
    }

    public static void dispatchResult(Activity activity, TuSdkResult result, int requestCode, int limit, int cropX, int cropY, boolean snapChat, boolean selectWithGif, boolean selectWithButtonSure) {
        ArrayList<String> objList = new ArrayList<String>();
        // Paths come from one source only, in this order of priority: the multi-image list, then a
        // single file, then a single image record. If none is set, the list stays empty.
        if (result.images != null) {
            for (ImageSqlInfo key : result.images) {
                objList.add(key.path);
            }
        } else if (result.imageFile != null) {
            objList.add(result.imageFile.getPath());
        } else if (result.imageSqlInfo != null) {
            objList.add(result.imageSqlInfo.path);
        }
        Intent toEditor = new Intent(activity, ActCampusTuSdkEditor.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("_photo_multi", objList);
        bundle.putInt("_photo_crop_x", cropX);
        bundle.putInt("_photo_crop_y", cropY);
        bundle.putBoolean("_photo_snap_chat", snapChat);
        bundle.putBoolean("_photo_select_with_gif", selectWithGif);
        bundle.putBoolean("_photo_select_with_button_sure", selectWithButtonSure);
        // Crop-only mode needs exactly one image and both crop sizes positive: limit 1 with 300 x
        // 300 qualifies, but limit 1 with 0 x 0 does not.
        if (limit == 1 && cropX > 0 && cropY > 0) {
            bundle.putBoolean("_photo_select_only_cut", true);//只裁剪
        } else {
            bundle.putBoolean("_photo_select_only_cut", false);
        }
        bundle.putInt("limit", limit);
        toEditor.putExtras(bundle);
        activity.startActivityForResult(toEditor, requestCode);
    }

    /**
     * 根据已经确定了的文件路径来进行编辑
     */
    public static void startEditorWithPath(Activity activity, String filePath, int reqCode, int maxNum, int cutX, int cutY, boolean snapChat, boolean selectWithButtonSure) {
        // Sends the path both as "_photo_edit" and as a one-item "_photo_multi" list, and always
        // sets GIF selection and crop-only to true whatever the crop size.
        ArrayList<String> objList = new ArrayList<String>();
        objList.add(filePath);
        Intent toEditor = new Intent(activity, ActCampusTuSdkEditor.class);
        Bundle bundle = new Bundle();
        bundle.putString("_photo_edit", filePath);
        bundle.putSerializable("_photo_multi", objList);
        bundle.putInt("_photo_crop_x", cutX);
        bundle.putInt("_photo_crop_y", cutY);
        bundle.putBoolean("_photo_snap_chat", snapChat);
        bundle.putBoolean("_photo_select_with_gif", true);
        bundle.putBoolean("_photo_select_only_cut", true);
        bundle.putBoolean("_photo_select_with_button_sure", selectWithButtonSure);
        bundle.putInt("limit", maxNum);
        toEditor.putExtras(bundle);
        activity.startActivityForResult(toEditor, reqCode);
    }
}
