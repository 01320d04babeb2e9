/*
 * Wraps a list of MContent items and looks them up by numeric type, converting each item's string
 * type with ConvertUtil.stringToInt before comparing. Items of type 7 carry a SyncFile as their
 * base, and the file helpers further filter those by the SyncFile's own type. The first item of
 * type 41 supplies a cover value through getItem, which getSyncFilesByTypeFilterCover uses to drop
 * the matching file. A null list gives no matches in every method.
 */
package com.teltano.loochadroid.cachebean;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MContents implements Serializable {

    private static final long serialVersionUID = -3263702671943257415L;
    public List<MContent> contentList;

    public MContents() {
    }

    public MContents(List<MContent> contentList) {
        this.contentList = contentList;
    }

    /**
     * Returns the first match in list order, or null.
     */
    public MContent getMContentByType(int type) {
        MContent content = null;
        if (contentList != null) {
            for (MContent mContent : contentList) {
                if (ConvertUtil.stringToInt(mContent.getType()) == type) {
                    content = mContent;
                    break;
                }
            }
        }
        return content;
    }

    /**
     * Returns every match in list order; the list is never null, only empty when nothing matches.
     */
    public List<MContent> getMContentsByType(int type) {
        List<MContent> mContentList = new ArrayList<MContent>();
        if (contentList != null) {
            for (MContent mContent : contentList) {
                if (ConvertUtil.stringToInt(mContent.getType()) == type) {
                    mContentList.add(mContent);
                }
            }
        }
        return mContentList;
    }

    /**
     * Each type-7 item's base is cast to SyncFile, so such items must carry one; an empty types
     * array matches nothing.
     */
    public List<SyncFile> getSyncFilesByType(int... types) {
        List<SyncFile> syncFiles = new ArrayList<SyncFile>();
        if (contentList != null) {
            // isFind is reset after each add so the next item starts unmatched; e.g. types (1, 3)
            // over files of type 3, 2, 1 returns the first and third.
            boolean isFind = false;
            for (MContent mContent : contentList) {
                if (ConvertUtil.stringToInt(mContent.getType()) == 7) {
                    SyncFile syncFile = (SyncFile) mContent.getBase();
                    int type = ConvertUtil.stringToInt(syncFile.type);
                    for (int item : types) {
                        if (item == type) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        syncFiles.add(syncFile);
                        isFind = false;
                    }
                }
            }
        }
        return syncFiles;
    }

    public List<SyncFile> getSyncFilesByTypeFilterCover(int... types) {
        // Only the first type-41 item counts. With none, cover stays null and
        // TextUtils.equals(null, null) is true, so file items whose getItem is null are then
        // skipped.
        MContent mContent = getMContentByType(41);
        String cover = null;
        if (mContent != null) {
            cover = mContent.getItem();
        }
        List<SyncFile> syncFiles = new ArrayList<SyncFile>();
        if (contentList != null) {
            boolean isFind = false;
            for (MContent item : contentList) {
                if ((ConvertUtil.stringToInt(item.getType()) == 7)&&!TextUtils.equals(cover,item.getItem())) {
                    SyncFile syncFile = (SyncFile) item.getBase();
                    int type = ConvertUtil.stringToInt(syncFile.type);
                    for (int i : types) {
                        if (i == type) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        syncFiles.add(syncFile);
                        isFind = false;
                    }
                }
            }
        }
        return syncFiles;
    }

    /**
     * Returns the first type-7 item whose SyncFile type equals type, or null when none does.
     */
    public SyncFile getSyncFileByType(int type) {
        if (contentList != null) {
            int file_type;
            for (MContent mContent : contentList) {
                if (ConvertUtil.stringToInt(mContent.getType()) == 7) {
                    SyncFile syncFile = (SyncFile) mContent.getBase();
                    file_type = ConvertUtil.stringToInt(syncFile.type);
                    if (type == file_type) {
                        return syncFile;
                    }
                }
            }
        }
        return null;
    }


}
