/*
 * A text view that auto-links web URLs and phone numbers, swaps each resulting URLSpan for a
 * LinkSpan, and passes plain clicks and long presses on to its parent view. A touch listener fires
 * a tapped link itself on release and uses the longPressed flag, set by the long-click listener,
 * to swallow the release that ends a long press. Measuring, gravity changes and setText catch
 * ArrayIndexOutOfBoundsException and retry once with plain or fewer-span text.
 */
package com.teltano.loochadroid.circle.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.circle.adapter.holder.LinkSpan;

/**
 * this is a patched textview, which will patch the bug that some device will throw arrayOutOfBound exception 
 */
public class PatchedTextView extends TextView{

    public PatchedTextView(Context context) {
        super(context);
        initListeners();
    }
    
    public PatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }
    
    public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners()
    {
        // The mask takes effect on later setText calls, which is where Linkify produces the
        // URLSpans that setText below replaces.
        setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // The cast assumes the parent is a View, so a tap outside any link acts as a tap on the
        // enclosing row.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View)getParent()).performClick();
            }
        });
        setLongClickable(false);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((View)getParent()).performLongClick();
                // Marks that the next ACTION_UP ends a long press, so the touch listener consumes
                // it instead of treating it as a link tap.
                longPressed = true;
                return true;
            }
        });
        setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent arg1)
            {
                boolean result = false;

                CharSequence text = ((TextView) v).getText();
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                TextView widget = (TextView) v;
                int action = arg1.getAction();

                if (action == MotionEvent.ACTION_DOWN)
                {
                    // Returning false lets the view's own touch handling see the press, so click
                    // and long-click detection still start.
                    result = false;
                }
                else if (action == MotionEvent.ACTION_UP)
                {
                    /**
                     * prevent click event after long press
                     */
                    if(longPressed)
                    {
                        // Consuming the release stops the default handling from also performing a
                        // click, and clearing the flag lets the next tap work normally.
                        result = true;
                        longPressed = false;
                    }
                    else
                    {
                        // Converts the touch point into layout coordinates by removing padding and
                        // adding scroll; for example, a tap at x=50 with 16 px left padding and no
                        // scroll gives x=34.
                        int x = (int) arg1.getX();
                        int y = (int) arg1.getY();

                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        // A zero-width range returns every ClickableSpan covering the character at
                        // off; only the first one is clicked.
                        ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
                        if (link.length != 0)
                        {
                            link[0].onClick(widget);
                            result = true;
                        }
                        else
                        {
                            // Returning false leaves the release to the default handling, which
                            // runs the click listener above.
                            result = false;
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * measure the view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On failure, the text is reset to its plain characters and measuring is retried once; a
        // second exception propagates.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch ( ArrayIndexOutOfBoundsException outOfBounds ) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    public void setGravity(int gravity) {
        try {
            // Same single retry with plain text as in onMeasure.
            super.setGravity(gravity);
        } catch ( ArrayIndexOutOfBoundsException outOfBounds ) {
            outOfBounds.printStackTrace();
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }
    
    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
            // getText returns the text as stored by the view, which is Spannable when links were
            // added, so spans can be swapped in place.
            CharSequence seq  = getText();
            if(seq instanceof Spannable)
            {
                Spannable spannable=(Spannable)seq;
                // The span array is a snapshot, so removing spans inside the loop does not disturb
                // iteration.
                URLSpan[] spans=spannable.getSpans(0, spannable.length(), URLSpan.class);
                for(URLSpan span:spans)
                {
                    spannable.setSpan(new LinkSpan(span.getURL()), spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.removeSpan(span);
                }
            }
        } catch(ArrayIndexOutOfBoundsException e) {
            // Only SpannedString input is retried; if it has two or more StyleSpans, the first one
            // returned is dropped, so three become two. The retry calls super directly, so no
            // URLSpan swap happens.
            if (text instanceof SpannedString) {
                SpannedString spantext = (SpannedString) text;
                SpannableStringBuilder builder = new SpannableStringBuilder(spantext);
                StyleSpan spans[] = spantext.getSpans(0, spantext.length(), StyleSpan.class);
                if (spans.length > 1) {
                    builder.removeSpan(spans[0]);
                }
                super.setText(builder, type);
            }
        }
    }

    /**
     * Written by the long-click listener and read and cleared by the touch listener on ACTION_UP.
     */
    boolean longPressed = false;
}
