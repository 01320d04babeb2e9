/*
 * Bottom-anchored list dialog that slides in on show and slides out before it really closes. The
 * Builder inflates the list layout and creates the dialog at once. setItems fills the list and
 * wires row taps, and build hands the layout to the dialog, which sets it as content in onCreate.
 * dismiss only starts the slide-out animation; the real Dialog.dismiss runs from onAnimationEnd,
 * so the window stays up until the animation finishes.
 */
package com.teltano.loochadroid.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.R;

public class TranslationDialog extends Dialog implements Animation.AnimationListener {
    
    public static class Builder {
        
        TranslationDialog dialog;
        
        private Context context;
    	
    	private View contentView;
    	
    	private ListView listView;
    	
    	private TextView cancelView;
    	
    	/**
    	 * A style of 0 picks the one-argument dialog constructor, and any other value picks the
    	 * two-argument one.
    	 */
    	public Builder(Context context, int style){
    		this.context = context;
    		
    		if(style == 0){
    			dialog = new TranslationDialog(context); 			
    		}else{
    			dialog = new TranslationDialog(context, style);
    		}
    		contentView = LayoutInflater.from(context).inflate(R.layout.layout_single_selection_list, null);
    		listView = (ListView) contentView.findViewById(R.id.id_list);  	  
    		cancelView = (TextView) contentView.findViewById(R.id.id_cancel);
    		
    		cancelView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    		// Taps on the layout's own background also dismiss the dialog, as well as the cancel
    		// view.
    		contentView.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				if(dialog.isShowing()){
    					dialog.dismiss();
    				}    			
    			}
    		});
    	}
    	
		public Builder(Context context){
    		this(context, 0);
    	}
    	
    	/**
    	 * Returns the same dialog instance each time. build must come before show, since onCreate
    	 * uses the stored content view.
    	 */
    	public TranslationDialog build(){
    		return dialog.setContent(contentView);
    	}
    	
    	@SuppressLint("NewApi")
		public Builder setItems(String[] items, final DialogInterface.OnClickListener listener){
    		
    	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.single_list_text, R.id.id_text);
    		adapter.addAll(items);
    		
    		listView.setAdapter(adapter);	
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				
    				// The listener gets the row position, which matches the index into items. The
    				// dialog closes after the listener returns, with or without a listener.
    				if(listener != null){
    					listener.onClick(dialog, position);
    				}
    				dialog.dismiss();
    			}
    		});
    		
    		return Builder.this;
    	}
    }
    
    private TranslationDialog(Context context){
    	super(context, R.style.CustomDialog);
    	inAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_flide_in_anim);
    	outAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_flide_out_anim);

    	// The end of the slide-out triggers the real dismiss in onAnimationEnd.
    	outAnimation.setAnimationListener(this);
    }
    
    private TranslationDialog(Context context, int themeResId){
    	super(context, R.style.CustomDialog_Translucent_2);
    	inAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_flide_in_anim);
    	outAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_flide_out_anim);

    	outAnimation.setAnimationListener(this);
    }
    
	private View contentView;
    
    private Animation inAnimation;
		
	private Animation outAnimation;
	
	TranslationDialog setContent(View view){
		contentView = view;
		return this;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(contentView);
    	// The list spans the screen's width at its bottom, where it slides in from.
    	getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	getWindow().setGravity(Gravity.BOTTOM);
    }
    
    @Override
    public void show() {
    	try {
			// Skipped while already showing, so the slide-in does not restart; any exception
			// thrown while showing is swallowed.
			if(!TranslationDialog.this.isShowing()){
	    		contentView.startAnimation(inAnimation);
	    		super.show();
	    	}
    	} catch (Exception e) {
    	}   
    }
    
    @Override
    public void dismiss() {	  	
    	
    	// The identity check keeps repeated dismiss calls during the slide-out from restarting it;
    	// a dialog that is not showing is left alone.
    	if(isShowing() && contentView.getAnimation() != outAnimation){
    		contentView.startAnimation(outAnimation);
    	}
    }

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Calls Dialog.dismiss directly, bypassing the animated override above.
		super.dismiss();
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	
}
