/*
 * Extends the message editor with "@" mentions. Typing an ASCII or full-width at sign at the end
 * of the text asks the presenter to open the member picker, and insertText then appends the chosen
 * name followed by a non-breaking space as an end marker. The key listener watches the delete key:
 * when the character before the cursor is that marker, it removes everything from the nearest
 * preceding at sign up to the cursor in one step.
 */
package com.teltano.loochadroid.circle.view.imp;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.teltano.loochadroid.circle.presenter2.CircleChatMembersPresenter;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.SendEditorView;

public class CircleSendEditorView extends PMSendEditorView implements View.OnKeyListener {
    // Marks the end of an inserted mention
    private char spaceChar = '\u00A0';

    public CircleSendEditorView(Context context) {
        super(context);
        initListeners();
    }

    public CircleSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public CircleSendEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    @Override
    public void setPresenter(EditorPresenter<Context, SendEditorView> presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public EditorPresenter<Context, SendEditorView> getPresenter() {
        return super.getPresenter();
    }

    private void initListeners() {
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the ASCII and the full-width at sign trigger this. The presenter must be a
                // CircleChatMembersPresenter or the cast fails.
                if (s != null && (s.toString().endsWith("@") || s.toString().endsWith("＠"))) {
                    ((CircleChatMembersPresenter) getPresenter()).openMemberPicker();
                }
            }
        });
        editor.setOnKeyListener(this);
    }

    public void insertText(String text) {
        // Appends at the end of the text, not at the cursor, and then moves the cursor to the end.
        editor.setText(editor.getText() + text + spaceChar);
        editor.setSelection(editor.getText().length());
    }

    // Deleting a mention's end marker removes the whole "@name" at once
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                String text = editor.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    int endIndex = editor.getSelectionStart();
                    // With the cursor at 0 or 1 the key falls through to the normal
                    // single-character delete.
                    if (endIndex > 1) {
                        char lastChar = text.charAt(endIndex - 1);
                        if (spaceChar == lastChar) {
                            // Only the text before the cursor is searched, so an at sign after the
                            // cursor is never matched.
                            String newText = text.substring(0, endIndex);
                            // Both the ASCII and the full-width at sign before the cursor are
                            // searched. The nearest one marks where the mention starts.
                            int lastIndex = Math.max(newText.lastIndexOf("@"), newText.lastIndexOf("＠"));
                            if (lastIndex != -1) {
                                if (lastIndex > 0) {
                                    newText = newText.substring(0, lastIndex);
                                } else {
                                    newText = "";
                                }
                                // Example: "hi @Ann" plus the marker, with the cursor at 8, finds
                                // the at sign at 3 and leaves "hi " with the cursor at 3.
                                newText += text.substring(endIndex);
                                editor.setText(newText);
                                editor.setSelection(lastIndex);
                                // Returning true consumes the key, so the default delete does not
                                // also remove a character.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Any other key, or a delete not preceded by the marker, keeps the editor's normal
        // behaviour.
        return false;
    }
}
