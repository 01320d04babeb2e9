/*
 * Refund application screen, marked as needing login, with up to three photos and a short caption
 * for each, a reason chosen from a picker, an amount and a free-text statement. showFiles redraws
 * the photo slots from the presenter's file list, and the cancel buttons shrink that list. The
 * presenter reads the captions back through getFolderName. On send, the reason, the amount in
 * cents and the statement go to the presenter's addFile. Input filters and a text watcher limit
 * the caption, statement and amount fields, and a layout listener scrolls the form when its
 * visible area shrinks.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RefundPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FileListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFileListPresenter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.pickview.OptionsPickerView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ActivityConfig(needLogin = true)
public class ActRefundStore extends ActSlidingBase<CacheFileListPresenter<FileListView>> implements View.OnClickListener, FileListView {

    private ScrollView scrollRoot;
    private LoadableImageView photoView1;
    private LoadableImageView photoView2;
    private LoadableImageView photoView3;
    private ImageView cancelImage1;
    private ImageView cancelImage2;
    private ImageView cancelImage3;
    private EditText descEdit1;
    private EditText descEdit2;
    private EditText descEdit3;
    private TextView reasonHint;
    private TextView priceHint;
    private TextView declareHint;
    private EditText reasonEdit;
    private EditText declareEdit;
    private EditText moneyEdit;
    private Button sendButton;
    /**
     * Pixel equivalent of 160dp, set in onCreate; the form scrolls to this offset while the scroll
     * view is squeezed.
     */
    private int scrollOffset;

    private OptionsPickerView pickerView;
    /**
     * Backs the picker's options in the same order, so the picker's first index maps straight into
     * this list.
     */
    private ArrayList<String> reasons;

    /**
     * Rejects the whole inserted text, by returning an empty string, if any character in it falls
     * in the pattern's ranges. Returning null keeps the insertion unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Caption limit: the current full text length plus the whole inserted text must not exceed 12.
     * At 12 characters, any insertion is dropped, even one that replaces a selection. For an empty
     * source that deletes a range, the range is replaced with its own text minus the last
     * character. Deleting one character (dstart 5, dend 6) yields an empty replacement, so the
     * deletion goes through. Deleting 5..8 keeps characters 5..7, so only one character is
     * removed.
     */
    InputFilter shortNameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destStr = dest.toString();
            String sourceStr = source.toString();
            int length = destStr.length() + sourceStr.length();
            if (length > 12) {
                source = "";
            } else if (source.length() < 1 && dend - dstart >= 1) {
                source = dest.subSequence(dstart, dend - 1);
            }
            return source;
        }
    };

    /**
     * Same logic as shortNameFilter, but with a limit of 200 characters, for the statement field.
     */
    InputFilter contentFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destStr = dest.toString();
            String sourceStr = source.toString();
            int length = destStr.length() + sourceStr.length();
            if (length > 200) {
                source = "";
            } else if (source.length() < 1 && dend - dstart >= 1) {
                source = dest.subSequence(dstart, dend - 1);
            }
            return source;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_refund);
        setTitleResource(R.string.str_apply_for_refund);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(-1);
        scrollRoot = (ScrollView) findViewById(R.id.id_root);
        photoView1 = (LoadableImageView) findViewById(R.id.id_img_1);
        photoView2 = (LoadableImageView) findViewById(R.id.id_img_2);
        photoView3 = (LoadableImageView) findViewById(R.id.id_img_3);
        cancelImage1 = (ImageView) findViewById(R.id.id_cancel_1);
        cancelImage2 = (ImageView) findViewById(R.id.id_cancel_2);
        cancelImage3 = (ImageView) findViewById(R.id.id_cancel_3);
        descEdit1 = (EditText) findViewById(com.teltano.loochadroid.college.R.id.id_et_1);
        descEdit2 = (EditText) findViewById(R.id.id_et_2);
        descEdit3 = (EditText) findViewById(R.id.id_et_3);
        reasonHint = (TextView) findViewById(R.id.id_tv_1);
        priceHint = (TextView) findViewById(R.id.id_tv_2);
        declareHint = (TextView) findViewById(R.id.id_tv_3);
        reasonHint.setText(Html.fromHtml(getResources().getString(R.string.str_refund_reason_2)));
        priceHint.setText(Html.fromHtml(getResources().getString(R.string.str_refund_price)));
        declareHint.setText(Html.fromHtml(getResources().getString(R.string.str_refund_declare)));
        reasonEdit = (EditText) findViewById(R.id.id_reason);
        declareEdit = (EditText) findViewById(R.id.id_declare);
        moneyEdit = (EditText) findViewById(R.id.id_money);
        sendButton = (Button) findViewById(R.id.id_send);
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        cancelImage1.setOnClickListener(this);
        cancelImage2.setOnClickListener(this);
        cancelImage3.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        reasonEdit.setOnClickListener(this);
        declareEdit.setOnClickListener(this);
        // The listener below runs on every layout pass. When the scroll view is more than 250 px
        // shorter than its root view, the form scrolls down to scrollOffset. Otherwise it scrolls
        // back to the top.
        scrollOffset = ConvertUtil.convertDpToPixel(160f);
        scrollRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (scrollRoot.getRootView().getHeight() - scrollRoot.getHeight() > 250)
                    scrollRoot.smoothScrollTo(0, scrollOffset);
                else
                    scrollRoot.smoothScrollTo(0, 0);
            }
        });
        {
            // The picker lists the reason strings from resources; choosing one writes that string
            // into reasonEdit. reasonEdit itself opens the picker on click, in onClick.
            pickerView = new OptionsPickerView(this);
            pickerView.setTitle(getResources().getString(R.string.str_refund_reason_3));
            String[] reasonsArray = getResources().getStringArray(R.array.array_store_refund_reasons);
            reasons = new ArrayList<>(Arrays.asList(reasonsArray));
            pickerView.setOptions(reasons);
            pickerView.setCyclic(false);
            pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    String reason = reasons.get(options1);
                    reasonEdit.setText(reason);
                }
            });
        }
        // Draws the empty state, with only slot 1 showing the upload image, before any presenter
        // exists, so this call must not rely on getPresenter().
        showFiles((List<CacheFile>) null);
        setPresenter(new RefundPresenter());
        // 要求小数点后最多两位
        moneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Trims at most one character per call, right after the second decimal digit. "12.345"
            // has its point at index 2 and 3 decimals, so index 5 is deleted, giving "12.34". The
            // deletion fires this watcher again, so longer pasted fractions shrink one digit at a
            // time. A text starting with "." has its point at index 0 and is not trimmed.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int decimalSepIndex = text.indexOf(".");
                if (decimalSepIndex > 0) {
                    if ((text.length() - decimalSepIndex - 1) > 2) {
                        s.delete(decimalSepIndex + 3, decimalSepIndex + 4);
                    }
                }
            }
        });
        // In each array the emoji filter runs first, so emoji are dropped before the length filter
        // sees the insertion.
        declareEdit.setFilters(new InputFilter[]{emojiFilter, contentFilter});
        descEdit1.setFilters(new InputFilter[]{emojiFilter, shortNameFilter});
        descEdit2.setFilters(new InputFilter[]{emojiFilter, shortNameFilter});
        descEdit3.setFilters(new InputFilter[]{emojiFilter, shortNameFilter});
    }

    /**
     * A cancel button removes the file at the matching position (cancel_1 removes index 0), and
     * showFiles then redraws from the shortened list, so the later slots shift down. A tap on a
     * photo goes to the presenter's clearFiles. Photo slots lose their listener once filled, so
     * only the empty upload slot reacts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel_1: {
                getPresenter().getFiles().remove(0);
                showFiles(getPresenter().getFiles());
            }
            break;
            case R.id.id_cancel_2: {
                getPresenter().getFiles().remove(1);
                showFiles(getPresenter().getFiles());
            }
            break;
            case R.id.id_cancel_3: {
                getPresenter().getFiles().remove(2);
                showFiles(getPresenter().getFiles());
            }
            break;
            case R.id.id_img_1:
            case R.id.id_img_2:
            case R.id.id_img_3: {
                getPresenter().clearFiles();
            }
            break;
            case R.id.id_reason: {
                hideKeyboard();
                pickerView.show();
            }
            break;
            // Sends only if a reason was picked. The local variable named reason holds the
            // statement text and is passed as the third argument. The amount is passed as cents
            // from parseMoneyToCents.
            case R.id.id_send: {
                if (validateReason()) {
                    hideKeyboard();
                    String reason = declareEdit.getText().toString();
                    getPresenter().addFile(reasonEdit.getText().toString(), CommonTextUtils.parseMoneyToCents(moneyEdit.getText().toString()), reason);
                }
            }
            break;
            default: {

            }
            break;
        }
    }


    /**
     * Returns false and shows a short toast when the reason field is empty. Returns true
     * otherwise. Nothing else is checked.
     */
    private boolean validateReason() {
        boolean validate = false;
        if (TextUtils.isEmpty(reasonEdit.getText())) {
            ToastHelper.showToastWithDuration(this, R.string.str_refund_reason, Toast.LENGTH_SHORT, 1);
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * With n files (0 to 3), the first n slots show their image, cancel button and caption with
     * clicks removed. Slot n+1, if any, shows the upload image and is the only photo that takes
     * clicks. Null is treated as an empty list. A list of more than three leaves every view as it
     * was.
     */
    @Override
    public void showFiles(List<CacheFile> files) {
        if (files == null || files.size() == 0) {
            photoView1.setVisibility(View.VISIBLE);
            cancelImage1.setVisibility(View.GONE);
            descEdit1.setVisibility(View.GONE);
            photoView1.setImageResource(R.drawable.ic_store_upload_img);
            photoView1.setOnClickListener(this);
            photoView2.setVisibility(View.GONE);
            cancelImage2.setVisibility(View.GONE);
            descEdit2.setVisibility(View.GONE);
            photoView3.setVisibility(View.GONE);
            cancelImage3.setVisibility(View.GONE);
            descEdit3.setVisibility(View.GONE);
        } else if (files.size() == 1) {
            photoView1.setVisibility(View.VISIBLE);
            cancelImage1.setVisibility(View.VISIBLE);
            descEdit1.setVisibility(View.VISIBLE);
            photoView1.load(files.get(0).getLocalUrl());
            photoView1.setOnClickListener(null);
            photoView2.setOnClickListener(this);
            photoView2.setVisibility(View.VISIBLE);
            cancelImage2.setVisibility(View.GONE);
            descEdit2.setVisibility(View.GONE);
            photoView2.setImageResource(R.drawable.ic_store_upload_img);
            photoView3.setVisibility(View.GONE);
            cancelImage3.setVisibility(View.GONE);
            descEdit3.setVisibility(View.GONE);
        } else if (files.size() == 2) {
            photoView1.setVisibility(View.VISIBLE);
            cancelImage1.setVisibility(View.VISIBLE);
            descEdit1.setVisibility(View.VISIBLE);
            photoView1.load(files.get(0).getLocalUrl());
            photoView2.setVisibility(View.VISIBLE);
            cancelImage2.setVisibility(View.VISIBLE);
            descEdit2.setVisibility(View.VISIBLE);
            photoView2.load(files.get(1).getLocalUrl());
            photoView1.setOnClickListener(null);
            photoView2.setOnClickListener(null);
            photoView3.setOnClickListener(this);
            photoView3.setVisibility(View.VISIBLE);
            cancelImage3.setVisibility(View.GONE);
            descEdit3.setVisibility(View.GONE);
            photoView3.setImageResource(R.drawable.ic_store_upload_img);
        } else if (files.size() == 3) {
            photoView1.setVisibility(View.VISIBLE);
            cancelImage1.setVisibility(View.VISIBLE);
            descEdit1.setVisibility(View.VISIBLE);
            photoView1.load(files.get(0).getLocalUrl());
            photoView2.setVisibility(View.VISIBLE);
            cancelImage2.setVisibility(View.VISIBLE);
            descEdit2.setVisibility(View.VISIBLE);
            photoView2.load(files.get(1).getLocalUrl());
            photoView3.setVisibility(View.VISIBLE);
            cancelImage3.setVisibility(View.VISIBLE);
            descEdit3.setVisibility(View.VISIBLE);
            photoView3.load(files.get(2).getLocalUrl());
            photoView1.setOnClickListener(null);
            photoView2.setOnClickListener(null);
            photoView3.setOnClickListener(null);
        }
    }

    /**
     * Joins the non-empty captions in slot order, each followed by a newline. Captions "a", "" and
     * "c" give "a\nc\n". With all three empty, the result is empty. A hidden caption field still
     * counts if it holds text.
     */
    @Override
    public String getFolderName() {
        StringBuilder folderName = new StringBuilder("");
        if (!TextUtils.isEmpty(descEdit1.getText())) {
            folderName.append(descEdit1.getText()).append("\n");
        }
        if (!TextUtils.isEmpty(descEdit2.getText())) {
            folderName.append(descEdit2.getText()).append("\n");
        }
        if (!TextUtils.isEmpty(descEdit3.getText())) {
            folderName.append(descEdit3.getText()).append("\n");
        }
        return folderName.toString();
    }
}
