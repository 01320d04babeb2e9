/*
 * Keeps an ordered list of CacheEditNote rows that a RecyclerView shows as one editable note, with
 * one layout per note type: text, image, video, voice, music or title. The list, focusIndex and
 * focusedEdit are shared state. Touches, insertions, drags, swipes and deletes all keep focusIndex
 * pointing at the row last touched, so new notes go after it and faces go into it. Typed text
 * flows back into each note's desc through a per-field watcher. collectContents later flattens the
 * rows into one description string followed by the attached files. mode sets the hints, decides
 * whether media rows get an edit field, and in modes 2 and 3 adds a leading type 5 row.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.SimpleImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.EditNoteVoiceView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterEditNote extends RecyclerView.Adapter implements View.OnClickListener, MusicService.MusicStateChangeListener{

    Context context;
    OnNoteActionListener listener;
    LayoutInflater inflater;

    /**
     * Starts with one empty text note, and in modes 2 and 3 also a type 5 note in front of it at
     * index 0.
     */
    List<CacheEditNote> notes;
    /**
     * Edit field of the focused row; shiftFocusForRemoval sets it to null when that row is
     * removed, and insertFace then writes into the note's desc instead.
     */
    EditText focusedEdit;
    /**
     * Index into notes of the focused row; addNote and addNotes insert just after it, and
     * insertFace writes into it.
     */
    int focusIndex = 0;

    /**
     * 0 by default. Mode 1 gives edit fields to text rows only and leaves media descs out of
     * collectContents; modes 2 and 3 add the leading type 5 row and their own hints.
     */
    protected int mode;
    /**
     * Last values received by onStateChanged.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;
    protected CacheFile musicFile;

    public void setListener(OnNoteActionListener l){
        this.listener = l;
    }

    public AdapterEditNote(Context context){
        this(context, 0);
    }

    public AdapterEditNote(Context context, int mode){
        this.context = context;
        this.notes = new ArrayList<CacheEditNote>();
        this.mode = mode;
        this.notes.add(new CacheEditNote()); // 添加一个空的备注
        this.inflater = LayoutInflater.from(context);
        if(this.mode == 2 || this.mode == 3){
            // The type 5 row is put in front, so the empty text note moves to index 1 and focus
            // follows it there.
            this.focusIndex++;
            this.notes.add(0, new CacheEditNote(null, 5)); // 第一项为标题
        }
    }

    /**
     * Inserts just after the focused row: with focusIndex 1 and three notes, the new note lands at
     * index 2. A focused last row means appending, which is the same place. Focus does not move,
     * so a later call puts its note before the one added earlier.
     */
    public void addNote(CacheEditNote note){
        if(focusIndex < notes.size() - 1){
            notes.add(focusIndex + 1, note);
        }else{
            notes.add(note);
        }

        notifyDataSetChanged();
    }

    /**
     * Same placement as addNote, with the given notes kept together in their own order.
     */
    public void addNotes(List<CacheEditNote> notes){
        if(focusIndex < this.notes.size() - 1){
            this.notes.addAll(focusIndex + 1, notes);
        }else{
            this.notes.addAll(notes);
        }

        notifyDataSetChanged();
    }

    /**
     * indexOf matches by equals, so the first matching row is rebound; a note that is not in the
     * list is ignored.
     */
    public void notifyNoteChanged(CacheEditNote note){

        int index = notes.indexOf(note);
        if(index != -1){
            notifyItemChanged(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEditViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoteViewHolder((EditNoteViewHolder)holder, position);
    }


    /**
     * The note type picks the layout. The flag passed to the holder makes it look up and show the
     * desc field for text rows in every mode, and for other rows unless mode is 1.
     */
    public EditNoteViewHolder createEditViewHolder(ViewGroup parent, int type){
        View view = null;
        switch(type){
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_text, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_image, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_video, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_voice, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_music, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.layout_edit_title, parent, false);
                break;
        }

        return new EditNoteViewHolder(view, this, type == 0 || this.mode != 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The note's type is used directly as the view type that createEditViewHolder switches on.
        return notes.get(position).type;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Each block runs only when the holder found that view in its layout, so one method binds
     * every row type.
     */
    public void bindNoteViewHolder(final EditNoteViewHolder holder, int position){
        CacheEditNote note = notes.get(position);
        // 绑定图片视图
        if(holder.imageView != null){
            // Non-video rows load localPath as a URI; type 2 rows show a frame taken from the
            // video file. The tag lets onClick find the note.
            if(note.type != 2){
                holder.imageView.setImageURI(Uri.parse(note.cacheFile.localPath));
            }else{
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(note.cacheFile.localPath, MediaStore.Video.Thumbnails.MINI_KIND);
                holder.imageView.setImageBitmap(bitmap);
            }
            holder.imageView.setTag(R.id.id_cache, note);
        }

        // 绑定描述编辑框
        if(holder.descEdit != null){
            // Only text rows get a mode-specific hint; other rows keep the hint from their layout.
            if(note.type == 0){
                switch (mode){
                    case 1:
                        holder.descEdit.setHint(R.string.str_pk_edit_hint);
                        break;
                    case 2:
                        holder.descEdit.setHint(R.string.str_topic_hint);
                        break;
                    case 3:
                        holder.descEdit.setHint(R.string.str_school_top_hint);
                        break;
                    default:
                        holder.descEdit.setHint(R.string.str_say_something);
                        break;
                }
            }
            // Holders are reused, so the text is set again from the note on every bind.
            holder.descEdit.setText(note.desc);

            holder.descEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Focus is recorded when the finger lifts. Returning false leaves normal touch
                    // handling to the field, so the cursor still moves.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        // The layout position is read at touch time rather than captured at bind
                        // time, so it stays correct after moves and removals.
                        focusIndex = holder.getLayoutPosition();
                        focusedEdit = (EditText)view;
                        if(listener != null){
                            listener.onEditTouched();
                        }
                    }
                    return false;
                }
            });

            // Each field keeps one watcher in a tag and points it at the current holder, so
            // rebinding a reused field never stacks watchers.
            NoteTextWatcher textWatcher = (NoteTextWatcher)holder.descEdit.getTag(R.id.id_listener);
            if(textWatcher == null){
                textWatcher = new NoteTextWatcher();
            }else{
                holder.descEdit.removeTextChangedListener(textWatcher);
            }
            textWatcher.setHolder(holder);
            holder.descEdit.addTextChangedListener(textWatcher);
            holder.descEdit.setTag(R.id.id_listener, textWatcher);

            // If the only text note sits beside the type 5 row (modes 2 and 3), or the list holds
            // one note (other modes), that field becomes the focus without a touch, so insertFace
            // has a target.
            if(mode == 2 || mode == 3){
                if(position == 1 && getItemCount() == 2){
                    focusIndex = 1;
                    focusedEdit = holder.descEdit;
                }
            }else{
                if(getItemCount() == 1){
                    focusIndex = 0;
                    focusedEdit = holder.descEdit;
                }
            }
        }



        if(holder.deleteView != null){
            // The tag lets onClick find the note to delete.
            holder.deleteView.setTag(R.id.id_cache, note);
        }

        if(holder.voiceView != null){
            holder.voiceView.setVoiceFile(note.cacheFile.syncFile);

        }

        if(holder.musicView != null){

            // The duration comes from the file's JSON metadata; when that yields null, the view
            // keeps the duration it already had.
            FileMetaData fileMetaData = JsonUtil.getObject(note.cacheFile.syncFile.meta_data,
                    FileMetaData.class);
            if(fileMetaData != null){
                holder.musicView.setDuration(fileMetaData.duration);
            }
            // The player id is built from the file id, so rows holding the same file get the same
            // id.
            holder.musicView.setPlayerUUID("uuid" + note.cacheFile.syncFile.getId());
            holder.musicView.getPresenter().bindFile(note.cacheFile.syncFile.getId(), note.cacheFile.syncFile);
            holder.musicView.getPresenter().onStart();
        }

        if(holder.dividerView != null){
            holder.dividerView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        }

        if(holder.descHintView != null){
            // Mode 2 labels the type 5 row and the other rows differently; mode 3 gives every row
            // one label.
            if(mode == 2){
                holder.descHintView.setVisibility(View.VISIBLE);
                holder.descHintView.setText(note.type == 5 ? R.string.str_topic_title_hint : R.string.str_topic_desc_hint);
            }else if(mode == 3){
                holder.descHintView.setVisibility(View.VISIBLE);
                holder.descHintView.setText(R.string.str_school_top_title_hint);
            }else{
                holder.descHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built on the first photo delete tap and reused afterwards. Its tag is set to the tapped note
     * before each show, so the menu acts on the right note.
     */
    CustomDialog dialog;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_image:{
                CacheEditNote tag = (CacheEditNote) view.getTag(R.id.id_cache);
                if (tag != null && tag.cacheFile != null) {
                    // The file's sync type picks the action: 3 opens the gallery on this one file,
                    // 5 plays localPath as a video, and any other type does nothing.
                    switch (ConvertUtil.stringToInt(tag.cacheFile.syncFile.type)) {
                        case 3: {
                            ArrayList<CacheFile> list = new ArrayList<>();
                            list.add(tag.cacheFile);
                            GalleryLauncher.startGallery(context, null, list, null, 0, 0, true);
                        }
                        break;
                        case 5:{
                            Uri uri = Uri.fromFile(new File(tag.cacheFile.localPath));
                            if(uri!=null){
                                GalleryLauncher.playVideo(context,uri, tag.cacheFile.getUri(), true);
                            }
                        }
                        break;
                    }

                }
            }

             break;
            case R.id.id_delete:{

                CacheEditNote tag = (CacheEditNote) view.getTag(R.id.id_cache);
                if(tag != null){
                    // Image notes outside mode 1 get a menu to change or delete the photo; any
                    // other note is removed at once.
                    if(tag.cacheFile != null && mode != 1 && ConvertUtil.stringToInt(tag.cacheFile.syncFile.type) == 3){ // 图片
                        if(dialog == null){
                            dialog = new CustomDialog.Builder(context).setItems(new String[]{
                                    context.getString(R.string.str_editnote_change_phote),
                                    context.getString(R.string.str_editnote_delete_phote)
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    switch (position){
                                        case 0: // 换图片
                                            // The note is read from the dialog's tag rather than
                                            // the captured tag, because the dialog built for the
                                            // first tapped note is reused for later ones.
                                            CacheEditNote tag = (CacheEditNote) AdapterEditNote.this.dialog.getTag();
                                            if(tag != null && listener != null){
                                                listener.onChangePhoto(tag);
                                            }
                                            break;
                                        case 1: // 删除图片
                                            tag = (CacheEditNote) AdapterEditNote.this.dialog.getTag();
                                            if(tag != null){
                                                int index = notes.indexOf(tag);
                                                if(index != -1){
                                                    // Focus is shifted before the removal so that
                                                    // shiftFocusForRemoval compares against the list
                                                    // size before the note goes.
                                                    shiftFocusForRemoval(index);
                                                    notes.remove(tag);
                                                    notifyItemRemoved(index);

                                                    if(listener != null){
                                                        listener.onNoteRemoved();
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                            }).build();
                        }

                        dialog.setTag(tag);
                        dialog.show();

                    }else{
                        int index = notes.indexOf(tag);
                        if(index != -1){
                            shiftFocusForRemoval(index);
                            notes.remove(tag);
                            notifyItemRemoved(index);

                            if(listener != null){
                                listener.onNoteRemoved();
                            }
                        }
                    }

                }
            }
            break;
        }
    }

    /**
     * Returns the desc of the first type 5 row, or an empty string when there is none.
     */
    public String getTitle(){
        for(CacheEditNote note : notes){
            if(note != null && note.type == 5){
                return note.desc.toString();
            }
        }
        return "";
    }

    /**
     * Builds a list of the description followed by the files. Each row with a file adds a
     * CommonTextUtils.NBSP marker to the text and stores the marker's offset in cacheFile.index;
     * then, as allowed, it adds its desc and a newline. For example, text "hi" followed by an
     * image with an empty desc gives "hi\n" + marker + "\n", with index 3.
     */
    public List<Object> collectContents(String title){

        if(TextUtils.isEmpty(title)){
            title = "";
        }
        List<Object> contents = new ArrayList<Object>();
        StringBuffer buffer = new StringBuffer();
        List<CacheFile> files = new ArrayList<CacheFile>();
        for(CacheEditNote note : notes){
            if(note == null || note.type == 5){
                continue;
            }

            // Non-text rows without a file add no marker.
            if(note.type != 0){
                if(note.cacheFile != null){
                    CacheFile cacheFile = note.cacheFile;
                    cacheFile.index = buffer.length();

                    files.add(cacheFile);
                    buffer.append(CommonTextUtils.NBSP);
                }
            }
            if(note.type != 0 && mode == 1){ // PK 模式下非文本项不追加描述
                continue;
            }else{
                buffer.append(note.desc).append("\n");
            }
        }

        String desc = buffer.toString();

        // When there is nothing at all to save, the result is an empty list rather than a list
        // holding an empty string.
        if(files.isEmpty() && TextUtils.isEmpty(desc.trim()) && TextUtils.isEmpty(title)){
            return contents;
        }

        desc = normalizeMarkers(desc.trim());
        // The title is prepended with no separator.
        desc = title + desc;

        // If only markers and whitespace remain, the text part becomes empty while the files still
        // follow it.
        String temp = desc.replace(CommonTextUtils.NBSP, "").trim();
        if(temp.length() == 0){
            desc = temp;
        }

        contents.add(desc);
        contents.addAll(files);

        return contents;
    }

    // 反复去掉占位符后的换行，直到不再变化
    private String normalizeMarkers(String desc){
        // Each pass turns marker plus newline into the marker alone. A marker followed by two
        // newlines needs two passes, and a third pass finds no change and stops.
        int length = desc.length();
        String temp = desc.replace(CommonTextUtils.NBSP + "\n", CommonTextUtils.NBSP);
        int newL = temp.length();
        if(length > newL){
            return normalizeMarkers(temp);
        }else{
            return temp;
        }
    }

    /**
     * Counts rows whose file has the given sync type; rows without a file are skipped.
     */
    public int countItemsOfType(int type){
        int ret = 0;
        for(CacheEditNote note : notes){
            if(note != null
                    && note.cacheFile != null
                    && ConvertUtil.stringToInt(note.cacheFile.syncFile.type) == type){
                ret++;
            }
        }
        return ret;
    }

    /**
     * True when a type 4 row already uses the given local path; TextUtils.equals also accepts null
     * on either side.
     */
    public boolean hasMusicPath(String fullPath){
        for(CacheEditNote note : notes){
            if(note != null
                    && note.cacheFile != null
                    && note.type == 4
                    && TextUtils.equals(fullPath, note.cacheFile.localPath)){
                return true;
            }
        }
        return false;
    }

    public interface OnNoteActionListener{
        public void onNoteRemoved();
        public void onEditTouched();
        public void onChangePhoto(CacheEditNote note);
    }


    /**
     * Replaces the selection in the focused note's text with the face text, carrying an ImageSpan
     * of 24dp. min/max allow a selection made backwards. Needs focusIndex valid; without a
     * focused field the face is appended to the focused note.
     */
    public void insertFace(FaceObject face){
        // A new drawable is made from the face's constant state, so the span gets its own drawable
        // instance.
        ImageSpan span = TextFormatUtil.getImageSpan(context,
                face.getDrawable().getConstantState().newDrawable(), ConvertUtil.convertDpToPixel(24.0F));
        String text = face.getText();
        SpannableStringBuilder spanString = new SpannableStringBuilder(text);

        spanString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // After the focused note was removed there is no field: the face goes at the end of the
        // note that took the focus, and its row is bound again to show it.
        if(focusedEdit == null){
            notes.get(focusIndex).desc.append(spanString);
            notifyItemChanged(focusIndex);
            return;
        }

        int selectionStart = focusedEdit.getSelectionStart();
        int selectionEnd = focusedEdit.getSelectionEnd();

        Editable editable = notes.get(focusIndex).desc;
        // When the note was empty and the cursor was at 0, the result is copied into the field and
        // the cursor moved to its end, so the face shows even if desc is not the field's own text.
        boolean notify = selectionStart == 0 && TextUtils.isEmpty(editable);

        editable.replace(Math.min(selectionStart, selectionEnd),
                Math.max(selectionStart, selectionEnd), spanString, 0,
                spanString.length());

        if(notify){
            focusedEdit.setText(editable);
            focusedEdit.setSelection(editable.length());
        }
    }

    /**
     * Moves the row through adjacent swaps, so the rows in between each shift one step toward the
     * old position, as notifyItemMoved expects; moving 1 to 3 swaps (1,2) and then (2,3).
     */
    public void moveItem(RecyclerView.ViewHolder holder1, RecyclerView.ViewHolder holder2){
        int fromPostion = holder1.getAdapterPosition();
        int toPosition = holder2.getAdapterPosition();
        if(fromPostion < toPosition){
            for (int i = fromPostion; i < toPosition; i++) {
                Collections.swap(notes, i, i + 1);
            }
        }else{
            for (int i = fromPostion; i > toPosition; i--) {
                Collections.swap(notes, i, i - 1);
            }
        }

        // The moved item and the items between the ends are remapped here.
        if(focusIndex == fromPostion){
            focusIndex = toPosition;
        }else if(fromPostion < toPosition && focusIndex > fromPostion && focusIndex <= toPosition){
            focusIndex -= 1;
        }else if(fromPostion > toPosition && focusIndex >= toPosition && focusIndex < fromPostion){
            focusIndex += 1;
        }

        notifyItemMoved(fromPostion, toPosition);
    }

    /**
     * direction is not used. focusIndex is kept in step with the removal.
     */
    public void removeItem(RecyclerView.ViewHolder holder1, int direction){
        int position = holder1.getAdapterPosition();
        shiftFocusForRemoval(position);
        notes.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Called before the note at index is removed. Removing a note before the focus moves focus
     * down one, so it stays on the same note; removing the focused last note moves focus to the
     * one before. The field of a removed focused note is dropped.
     */
    private void shiftFocusForRemoval(int index){
        if(index == focusIndex){
            focusedEdit = null;
        }
        // For example, with three notes and focus at 2, removing 2 or removing 0 both leave focus
        // at 1. With focus at 0 and note 0 removed, focus stays at 0, on the note that moves up.
        if(index < focusIndex || (index > 0 && index == focusIndex && index == notes.size() - 1)){
            focusIndex -= 1;
        }
    }

    public View getFocusedView(){
        return this.focusedEdit;
    }


    /**
     * A view missing from a row's layout stays null, which bindNoteViewHolder relies on to skip
     * it.
     */
    class EditNoteViewHolder extends RecyclerView.ViewHolder{
        public SimpleImageView imageView;
        public EditText descEdit;
        public ImageView deleteView;
        public EditNoteVoiceView voiceView;
        public AudioPlayerView musicView;
        public TextView descHintView;
        public View dividerView;

        public EditNoteViewHolder(View itemView, View.OnClickListener listener, boolean descVisible) {
            super(itemView);
            imageView = (SimpleImageView) itemView.findViewById(R.id.id_image);
            // Without descVisible the field is not looked up, so it stays null and is never bound.
            if(descVisible){
                descEdit = (EditText)itemView.findViewById(R.id.id_desc);
                descEdit.setVisibility(View.VISIBLE);
            }


            deleteView = (ImageView) itemView.findViewById(R.id.id_delete);
            voiceView = (EditNoteVoiceView) itemView.findViewById(R.id.id_voice);
            musicView = (AudioPlayerView) itemView.findViewById(R.id.id_music);
            descHintView = (TextView) itemView.findViewById(R.id.id_desc_hint);
            dividerView = itemView.findViewById(R.id.id_divider);

            if(imageView != null){
                imageView.setOnClickListener(listener);
            }
            if(deleteView != null){
                deleteView.setOnClickListener(listener);
            }
        }
    }
    /**
     * Stores the field's live Editable as the note's desc, so later reads of desc see the current
     * text.
     */
    class NoteTextWatcher implements TextWatcher{

        private EditNoteViewHolder holder;

        public void setHolder(EditNoteViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The holder's layout position at the time of the change picks the note to update.
            int position = holder.getLayoutPosition();

            notes.get(position).desc = editable;

        }
    }

    /**
     * Any music state change rebinds every row, which runs each music row's bindFile and onStart
     * again.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile localFile) {
        this.musicState = state;
        this.musicLocale = locale;
        this.musicFile = localFile;

        notifyDataSetChanged();
    }

    /**
     * Scans in list order and stops at the first music (type 4) or voice (type 3) row, so at most
     * one flag is true; a voice row before a music row gives (false, true).
     */
    public Pair<Boolean, Boolean> getMediaFlags() {
        boolean hasMusic = false;
        boolean hasVoice = false;
        for (CacheEditNote item : notes) {
            if (item.type == 4) {
                hasMusic = true;
                hasVoice = false;
                break;
            } else if (item.type == 3) {
                hasVoice = true;
                break;
            }
        }
        return new Pair(hasMusic, hasVoice);
    }
}
