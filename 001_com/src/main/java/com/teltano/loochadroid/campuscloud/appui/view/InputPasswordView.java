/*
 * Turns an EditText into a fixed-length numeric code entry drawn as a row of bordered cells, with
 * one dot per typed character, or the character itself when plainText is set. initAttributes reads
 * the styled attributes, forces number input with no padding, cursor or background, and installs a
 * digits-only filter in dot mode. onTextChanged stores the current length in inputLength, which
 * onDraw uses to decide how many cells to fill. It also posts a delayed message to the handler,
 * which later reports completion or incompletion to the OnInputListener. onMeasure sets the height
 * to width divided by passwordLength, so each cell is square.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

public class InputPasswordView extends EditText {
    private int borderColor;
    /**
     * Although deprecated, this is still read in onDraw as the inset of the white inner rectangle,
     * which makes it the visible border thickness.
     */
    @Deprecated
    private float borderWidth;
    private float cornerRadius;//圆角
    private int passwordLength;//输入密码长度
    private int dotColor;//点的颜色
    private float dotWidth;//点的宽度
    private float dotRadius;//点的半径
    private boolean plainText;//是否显示输入的文字

    /**
     * Given in dp and converted to pixels in onDraw; it is used only in plainText mode.
     */
    private int textSize = 17;//文字大小
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int defaultLength = 5;
    private final float unusedRatio = 0.5f;
    /**
     * Holds the number of characters currently in the text, set by onTextChanged. It can be larger
     * than passwordLength, since nothing here caps the input.
     */
    private int inputLength = 0;
    private OnInputListener inputListener;

    public InputPasswordView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public InputPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public InputPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Reads styleable values by raw index: 0 border width, 1 border color, 2 corner radius, 3
     * length, 4 plain text, 5 dot width, 6 dot color and 7 dot radius. These indices follow the
     * attribute order of R.styleable.InputPasswordView, and the defaults come from app resources.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        Resources resources = getContext().getResources();
        int color = resources.getColor(R.color.color_lover_reload);
        float def_border_width = resources.getDimension(R.dimen.def_border_width);
        int def_password_count = resources.getInteger(R.integer.def_password_length);
        int def_password_color = resources.getColor(R.color.black);
        float def_password_width = resources.getDimension(R.dimen.def_password_width);
        float def_password_radius = resources.getDimension(R.dimen.def_password_radius);
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.InputPasswordView);
        try {
            borderColor = array.getColor(1, color);
            borderWidth = array.getDimension(0, def_border_width);
            cornerRadius = array.getDimension(2, 0);

            passwordLength = array.getInt(3, def_password_count);
            dotColor = array.getColor(6, def_password_color);
            dotWidth = array.getDimension(5, def_password_width);
            dotRadius = array.getDimension(7, def_password_radius);
            plainText = array.getBoolean(4, false);
        } finally {
            array.recycle();
        }
        setPadding(0, 0, 0, 0);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setBackgroundResource(R.drawable.transparent);
        // setFilters replaces any filters set earlier, such as a maxLength from XML. In plain mode
        // there is no filter, and only the numeric input type limits what is typed.
        if (!plainText) {
            setFilters(new InputFilter[]{numberFilter});
        }
        dotPaint.setStrokeWidth(dotWidth);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
    }

    /**
     * A deletion arrives as an empty source and passes through. Any inserted chunk that is not all
     * digits is dropped as a whole and a toast is shown, so pasting "12a" inserts nothing.
     */
    InputFilter numberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (TextUtils.isEmpty(source)) {
                source = "";
            } else {
                if (!CommonTextUtils.isDigits(source.toString())) {
                    ToastHelper.showToastWithDuration(InputPasswordView.this.getContext(), R.string.str_number_only, Toast.LENGTH_SHORT, 1);
                    source = "";
                }
            }
            return source;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is one cell wide, so passwordLength must be at least 1. For example, width
        // 600 and length 6 give a height of 100.
        setMeasuredDimension(width, width / passwordLength);
    }

    /**
     * These rectangles are reused on every draw instead of being allocated inside onDraw.
     */
    RectF outerRect = new RectF();
    RectF innerRect = new RectF();

    /**
     * Message 2 means the code is complete and -1 means it is incomplete, both posted 150 ms after
     * a text change. When one is delivered, removeMessages drops the later queued ones with the
     * same code, so a burst of changes reports once per code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    handler.removeMessages(2);
                    String password = InputPasswordView.this.getText().toString();
                    // The text is re-read at delivery time because it may have changed during the
                    // 150 ms delay; only the first passwordLength characters are reported.
                    if (inputListener != null && !TextUtils.isEmpty(password) && password.length() >= passwordLength) {
                        inputListener.onInputComplete(password.substring(0, passwordLength));
                    }
                    break;
                case -1:
                    handler.removeMessages(-1);
                    if (inputListener != null) {
                        inputListener.onInputIncomplete();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //绘制外边框
        outerRect.set(0, 0, width, height);
        borderPaint.setStrokeWidth(ConvertUtil.convertDpToPixel(0.5f));
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);
        //绘制内边框
        innerRect.set(outerRect.left + borderWidth, outerRect.top + borderWidth, outerRect.right - borderWidth, outerRect.bottom - borderWidth);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, borderPaint);
        //绘制分割线
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(ConvertUtil.convertDpToPixel(0.5f));
        float top = 0f;
        float bottom = height;
        // Integer math places the dividers. With width 600 and length 6 they fall at x = 100, 200,
        // 300, 400 and 500.
        for (int i = 1; i < passwordLength; i++) {
            float lineX = width * i / passwordLength;
            canvas.drawLine(lineX, top, lineX, bottom, borderPaint);
        }
        // The values are computed in integers before widening to float. With width 600 and length
        // 6, space is 50 and the marks are centred at x = 50, 150, and so on.
        float y = height / 2;
        float startX;
        float space = width / passwordLength / 2;

        String s;
        for (int i = 0; i < inputLength; i++) {
            startX = width * i / passwordLength + space;
            if (!plainText) {
                canvas.drawCircle(startX, y, dotRadius, dotPaint);
            } else {
                s = getText().subSequence(i, i+1).toString();
                dotPaint.setTextSize(ConvertUtil.convertDpToPixel(textSize));
                // The glyph is offset from the cell centre by fractions of dotWidth, not by the
                // measured text width.
                canvas.drawText(s, startX - dotWidth / 4, y + dotWidth/3, dotPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        inputLength = text.toString().length();
        if (handler != null) {
            // Only an exact length match schedules completion. With length 6, typing the sixth
            // digit reports complete after 150 ms, deleting one reports incomplete, and a longer
            // text reports nothing.
            if (inputLength == passwordLength) {
                handler.sendEmptyMessageDelayed(2, 150);
            } else if (inputLength < passwordLength) {
                handler.sendEmptyMessageDelayed(-1, 150);
            }
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    public interface OnInputListener {

        void onInputIncomplete();

        void onInputComplete(String s);
    }
}
