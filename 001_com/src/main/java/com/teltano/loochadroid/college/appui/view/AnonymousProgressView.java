/*
 * Plays the waiting animation after a gender choice. setGenderAndStartAnimation picks the loading
 * image, the back-button background and one of two seven-entry gif tables, then calls load on the
 * MatchPresenter. The presenter later calls setViewState with a type, which is looked up in that
 * table and loaded into the gif view. The table must be filled before setViewState runs, which is
 * why load is called only after fillGifUrls. The back button reports this page's id to the
 * IndexCallback.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.IndexCallback;
import com.teltano.loochadroid.campuscloud.mvp.view.PositionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MatchPresenter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.HashMap;

/**
 * Progress page shown after a gender is chosen. The presenter runs the animation and asks for a
 * gif by type through setViewState.
 */
public class AnonymousProgressView extends BaseLayout<LoadablePresenter<PositionView>> implements View.OnClickListener,PositionView{

	private LoadableImageView gifImage;
	private ImageView loadingImage;
	private ImageView backView;
	private HashMap<Integer,String> gifUrls;
	IndexCallback listener;
	
	public AnonymousProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AnonymousProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnonymousProgressView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		setPresenter(new MatchPresenter<>());
		LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_progress, this);
		gifImage = (LoadableImageView)findViewById(R.id.id_gif);
		gifImage.setDefaultImage(0);
		loadingImage = (ImageView)findViewById(R.id.id_load_image);
		backView = (ImageView)findViewById(R.id.id_back);
		backView.setOnClickListener(this);
		// Stays empty until fillGifUrls runs; until then every lookup in setViewState returns
		// null.
		gifUrls = new HashMap<Integer, String>();
	}
	
	/**
	 * 1 selects the girl assets and 2 the boy assets. Any other value returns before load, so no
	 * animation starts and the table is left as it was.
	 */
	public void setGenderAndStartAnimation(int gender){
		switch (gender) {
		case 1:
			loadingImage.setImageResource(R.drawable.loading_goddess);
			backView.setBackgroundResource(R.drawable.bg_anony_progress_back);
			fillGifUrls(true);
			break;
		case 2:
			loadingImage.setImageResource(R.drawable.loading_male_god);
			backView.setBackgroundResource(R.drawable.bg_anony_progress_woman_back);
			fillGifUrls(false);
			break;
		default:
			return;
		}
		getPresenter().load();
	}

	public void setListener(IndexCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void setViewState(int type) {
		// Keys are 0 to 6; for example, type 3 after gender 2 loads gif_boy_play_game.gif. A type
		// outside that range gives a null url, which is handed to load unchanged.
		String url = gifUrls.get(type);
		gifImage.load(url);
	}
	
	/**
	 * Both branches write the same keys 0 to 6, so a second call replaces every entry instead of
	 * mixing the two sets.
	 */
	private void fillGifUrls(boolean isGril){
		if(!isGril){
			gifUrls.put(0, "file:///android_asset/res/gif/gif_boy_dress_brief.gif");
			gifUrls.put(1, "file:///android_asset/res/gif/gif_boy_excercise.gif");
			gifUrls.put(2, "file:///android_asset/res/gif/gif_boy_goatee.gif");
			gifUrls.put(3, "file:///android_asset/res/gif/gif_boy_play_game.gif");
			gifUrls.put(4, "file:///android_asset/res/gif/gif_boy_smoke.gif");
			gifUrls.put(5, "file:///android_asset/res/gif/gif_boy_work.gif");
			gifUrls.put(6, "file:///android_asset/res/gif/gift_boy_beauty_man.gif");
		}else{
			gifUrls.put(0, "file:///android_asset/res/gif/gif_girl_bathe.gif");
			gifUrls.put(1, "file:///android_asset/res/gif/gif_girl_eat_snakes.gif");
			gifUrls.put(2, "file:///android_asset/res/gif/gif_girl_shift.gif");
			gifUrls.put(3, "file:///android_asset/res/gif/gif_girl_shopping.gif");
			gifUrls.put(4, "file:///android_asset/res/gif/gif_girl_watch_tv.gif");
			gifUrls.put(5, "file:///android_asset/res/gif/gift_girl_dressup.gif");
			gifUrls.put(6, "file:///android_asset/res/gif/gift_girl_sleep.gif");
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.id_back){
			// Without a listener the back tap does nothing.
			if(listener != null){
				listener.onIndexChanged(R.id.id_anony_progress);
			}
		}
	}
	
}
