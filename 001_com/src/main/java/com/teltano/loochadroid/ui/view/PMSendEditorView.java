/*
 * Message editor that tracks @-mentions alongside the text. insertAtUser puts a mention at the
 * cursor and records the display name against the numeric user id in atListMap. setAtUser replaces
 * that map wholesale. removeStaleAtUsers drops names that no longer appear in the text, so the map
 * follows what the user actually typed. resetEditor clears the text and the goods items.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.SendEditorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PMSendEditorView extends CommentBase<EditorPresenter<Context,SendEditorView>> implements SendEditorView{

    /**
     * Cleared by the first resetEditor call and never set back here, so later resets only clear
     * the text and the goods items.
     */
    private boolean initialized = true;
    HashMap<String,Long> atListMap = new HashMap<String, Long>();
    public PMSendEditorView(Context context) {
		super(context);
	}

	public PMSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PMSendEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	public EditorPresenter<Context, SendEditorView> getPresenter() {
		return super.getPresenter();
	}

    @Override
    public void resetEditor() {
        editor.setText("");
        this.goodsItems.clear();
        if(initialized){
            onReset();
            hideVoicePlayer();
            initialized = false;
			hidePanels();
			hideKeyboard();
        }
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editor.addTextChangedListener(textWatcher);
    }

    public void insertAtUser(CacheUser user) {
		String str = user.getDisplayName();
		// The name is recorded before it is inserted; a second user with the same display name
		// overwrites the earlier id.
		atListMap.put(str,ConvertUtil.stringToLong(user.getUserId()));
        Editable editable = editor.getEditableText();
        String mContent = editable.toString();
        int pos = editor.getSelectionStart();
        String left = mContent.substring(0, pos);
        // Only the name is added if the text before the cursor already ends in an ASCII or
        // full-width @. E.g. with text "hi @" and the cursor at 4, str is "Ann" plus NBSP. It is
        // appended because pos equals the length, and the cursor ends at 8.
        if(!(left.endsWith("@") || left.endsWith("＠"))){
            str = "@"+str+ CommonTextUtils.NBSP;
        }else{
            str = str+ CommonTextUtils.NBSP;
        }
        if(pos>=0 && pos<editable.length()){
            editable.insert(pos,str);
        }else{
            editable.append(str);
        }
        mContent = editable.toString();
        // The whole text is reformatted, and the cursor is then placed just after the inserted
        // mention.
        setEditText(TextFormatUtil.format(mContent,getContext()));
        editor.setSelection(pos+str.length());
    }

    public HashMap<String, Long> getAtListMap() {
        return atListMap;
    }

    public void setAtUser(Map<String,Long> atUserNames){
        atListMap.clear();
        if(atUserNames!=null){
            atListMap.putAll(atUserNames);
        }
    }

    public void removeStaleAtUsers(String content){
        // Iterates a copy of the keys so entries can be removed from the map inside the loop. E.g.
        // map {Ann, Bob} with content "hi @Ann" keeps only Ann.
        Set<String> users = new CopyOnWriteArraySet<String>(atListMap.keySet());
        for(String user:users){
            if(!content.contains("@"+user)&&!content.contains("＠"+user)){
                atListMap.remove(user);
            }
        }
    }
}
