/*
 * Shows a list of file paths in a RecyclerView, with a name, a size, a type icon and an optional
 * check box on each row. The paths live in one list that updatePaths either replaces or extends.
 * Binding reads each path from disk through java.io.File and asks the FileSelectionListener
 * whether it is checked. Each row's layout carries its path as a tag under R.id.id_data, and
 * FileViewHolder reads that tag on click to toggle selection.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    Context context;
    FileSelectionListener listener;
    ArrayList<String> paths;
    /**
     * When true, file rows show a check box and folder rows keep empty space for one; when false,
     * the check view is removed from the layout.
     */
    boolean selectable;

    public FileListAdapter(Context context, FileSelectionListener listener) {
        this.context = context;
        paths = new ArrayList<String>();
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }


    /**
     * With needClean false, the current paths are dropped first, so the list becomes exactly the
     * new one; with true, the new paths are appended. A null list adds nothing, so
     * updatePaths(null, false) empties the adapter.
     */
    public void updatePaths(List<String> paths, boolean needClean) {
        if (!needClean) {
            this.paths.clear();
        }
        if (paths != null) {
            this.paths.addAll(paths);
        }
        notifyDataSetChanged();
    }


    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root element's layout_ attributes are not resolved
        // against the RecyclerView.
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_file_list_item, null), listener);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        bindFileViewHolder(holder, position);
    }

    public void bindFileViewHolder(FileViewHolder holder, int position) {
        String url = paths.get(position);
        File file = new File(url);
        holder.nameView.setText(file.getName());

        // Folders get the folder icon and no size text, and their check image is never set; in
        // selectable mode the check view is INVISIBLE, so it keeps its space.
        if (file.isDirectory()) {
            holder.timeView.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.ic_list_folder);
            holder.checkView.setVisibility(selectable ? View.INVISIBLE : View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            // File.length() returns 0 for a path that no longer exists, so a vanished file shows a
            // zero size instead of failing.
            holder.timeView.setText(ConvertUtil.getSizeText(String.valueOf(file.length())));
            holder.checkView.setVisibility(selectable ? View.VISIBLE : View.GONE);
            if (listener != null) {
                if (listener.isSelected(url)) {
                    holder.checkView.setImageResource(R.drawable.ic_cb_checked);
                } else {
                    holder.checkView.setImageResource(R.drawable.ic_cb_uncheck);

                }
            }

            // The icon depends only on the extension, as classified by FileType.getFileType; every
            // enum value except UNKNOWN has its own case, so only UNKNOWN reaches the default
            // icon.
            switch (FileType.getFileType(url)) {
                case PDF:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_pdf);
                    break;
                case IMAGE:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_image);
                    break;
                case VIDEO:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_video);

                    break;
                case MUSIC:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_music);

                    break;
                case TXT:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_txt);

                    break;
                case XLS:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_xls);

                    break;
                case PPT:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_ppt);

                    break;
                case DOC:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_doc);

                    break;
                default:
                    holder.thumbnail.setImageResource(R.drawable.ic_list_unknown);
                    break;
            }
        }

        // Set on every bind because holders are recycled; FileViewHolder.onClick reads this tag to
        // learn which path was tapped.
        holder.itemLayout.setTag(R.id.id_data, url);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
