package com.teltano.loochadroid.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A question to the user: a title, a message or a list of choices, and up to two buttons. A credit
 * amount can follow the message in its own colour.
 */
public class ConfirmDialog extends AlertDialog {

    protected ConfirmDialog(Context context) {
        super(context);
    }

    protected ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The input line of a dialog whose own view is one; null for the others. */
    private EditText inputView;
    /** What made the dialog: it joins a new credit amount to the message as it joined the first. */
    private Builder builder;
    /** The message last set, without the credit amount. */
    private CharSequence message;

    /** Replaces the message of a dialog that was built with one. */
    public void updateMessage(CharSequence message) {
        setMessage(message);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        super.setMessage(message);
    }

    /** Shows the credit amount after the message last set. */
    public void setValue(CharSequence value) {
        builder.message = message;
        builder.creditText = value;
        super.setMessage(builder.buildMessage());
    }

    public CharSequence getInputText() {
        return inputView == null ? "" : inputView.getText();
    }

    /** The PK switch of a write dialog; these dialogs have none. */
    public TextView getPkView() {
        return null;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int messageColor;
        private CharSequence creditText;
        private int creditColor;
        private int iconId;
        private View view;
        private int style;
        private CharSequence[] items;
        private int checkedItem = -1;
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitleRes(int resId) {
            return setTitle(resId);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        /** A credit amount shown after the message. */
        public Builder setCreditText(CharSequence text) {
            this.creditText = text;
            return this;
        }

        public Builder setCreditColor(int color) {
            this.creditColor = color;
            return this;
        }

        public Builder setIcon(int resId) {
            this.iconId = resId;
            return this;
        }

        /**
         * The dialog theme: an AlertDialog theme constant (4 is THEME_DEVICE_DEFAULT_DARK) or a
         * style resource; 0 keeps the context's theme.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** A list of choices; a click on one reports it and closes the dialog. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            this.singleChoice = false;
            return this;
        }

        /** A list with one checked choice; a click checks another and reports it. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            this.singleChoice = true;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(resId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(resId, listener);
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = style != 0 ? new ConfirmDialog(context, style) : new ConfirmDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            CharSequence text = buildMessage();
            if (text != null) {
                dialog.setMessage(text);
            }
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<CharSequence>(context, singleChoice
                        ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
                if (singleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (checkedItem >= 0) {
                        list.setItemChecked(checkedItem, true);
                    }
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                        if (!singleChoice) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
                dialog.inputView = view instanceof EditText ? (EditText) view : null;
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.builder = this;
            dialog.message = message;
            return dialog;
        }

        private CharSequence buildMessage() {
            if (message == null && creditText == null) {
                return null;
            }
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (message != null) {
                text.append(message);
                if (messageColor != 0) {
                    text.setSpan(new ForegroundColorSpan(messageColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (creditText != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                int start = text.length();
                text.append(creditText);
                if (creditColor != 0) {
                    text.setSpan(new ForegroundColorSpan(creditColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return text;
        }
    }
}
