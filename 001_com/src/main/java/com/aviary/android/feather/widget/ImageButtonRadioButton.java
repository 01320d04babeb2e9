/*
 * Combines an image button and a text label into one checkable LinearLayout. The constructor only
 * reads the styled attributes, and the child views exist only after onFinishInflate inflates the
 * layout into this view, so setButton and setButtonText must not run before that. A click on the
 * inner button goes through performClick to toggle. setChecked then notifies the public listener,
 * then the widget listener, and mirrors the state as the children's selected flag.
 */
package com.aviary.android.feather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.R;

public class ImageButtonRadioButton extends LinearLayout implements View.OnClickListener, Checkable {

	private ImageButton button;
	private TextView textView;
	private boolean initialChecked, checked;
	private int textResId, imageResId;
	
	/**
	 * Set while listeners run, so a listener that calls setChecked changes the state without
	 * starting a nested round of notifications.
	 */
	private boolean updatingChecked;

	public interface CheckedChangeListener {
		void onCheckedChanged( ImageButtonRadioButton buttonView, boolean isChecked );
	}

	private CheckedChangeListener checkedChangeListener;
	private CheckedChangeListener checkedChangeWidgetListener;

	public ImageButtonRadioButton( Context context, AttributeSet attrs ) {
		super( context, attrs );
		readAttributes( context, attrs );
	}

	private void readAttributes( Context context, AttributeSet attrs ) {
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ImageRadioButton );
		// A missing resource gives -1, which the greater-than-zero tests below treat as not set.
		imageResId = a.getResourceId( 0, -1 );
		textResId = a.getResourceId( 1, -1 );
		initialChecked = a.getBoolean( 2, false );
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater inflater = LayoutInflater.from( getContext() );
		inflater.inflate( R.layout.feather_image_radiobutton, this );

		button = (ImageButton) findViewById( R.id.image );
		textView = (TextView) findViewById( R.id.text );

		if( textResId > 0 ) {
			textView.setText( textResId );
		}

		button.setOnClickListener( this );

		// The checked field starts false, so an initial value of false changes nothing and fires
		// no listener.
		setChecked( initialChecked );
	}

	public void setButton( int resid ) {
		button.setBackgroundResource( resid );
		if( imageResId > 0 ) {
			button.setImageResource( imageResId );
		}
	}

	public void setButtonText( String text ) {
		textView.setText( text );
	}

	public void setOnCheckedChangeListener( CheckedChangeListener listener ) {
		checkedChangeListener = listener;
	}

	void setOnCheckedChangeWidgetListener( CheckedChangeListener listener ) {
		checkedChangeWidgetListener = listener;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked( boolean checked ) {
		
		if ( this.checked != checked ) {
			this.checked = checked;
			refreshDrawableState();

			// Selection is applied after the listeners, so if one of them flips the state, the
			// children show the final value.
			if ( !updatingChecked ) {
				updatingChecked = true;
    			if ( checkedChangeListener != null ) {
    				checkedChangeListener.onCheckedChanged( this, this.checked );
    			}
    			
    			if ( checkedChangeWidgetListener != null ) {
    				checkedChangeWidgetListener.onCheckedChanged( this, this.checked );
    			}
    			
    			button.setSelected( this.checked );
    			textView.setSelected( this.checked );

    			updatingChecked = false;
			}
		}

	}

	@Override
	public void toggle() {
		setChecked( !checked );
	}

	@Override
	public boolean performClick() {
		toggle();
		// Toggles first, then lets the base class run any click listener set on this layout, which
		// then sees the new state.
		return super.performClick();
	}

	@Override
	public void onClick( View v ) {
		performClick();
	}

}
