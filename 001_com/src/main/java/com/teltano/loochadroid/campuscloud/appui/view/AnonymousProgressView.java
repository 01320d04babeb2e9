/*
 * The waiting screen shown while MatchPresenter runs. `setGenderAndStartAnimation` picks the
 * loading image and back-button background for the gender, fills `gifPaths` with that gender's
 * seven GIFs and only then starts the presenter. The presenter reports progress through
 * `setViewState`, whose state number picks the GIF to play. The back button reports
 * `id_anony_progress` through the IndexCallback.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.IndexCallback;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MatchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PositionView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public class AnonymousProgressView extends BaseLayout<LoadablePresenter<PositionView>> implements View.OnClickListener,PositionView{

	IndexCallback listener;
	private ImageView backButton;

	private LoadableImageView gifImage;
	private ImageView loadImage;
	//gif path-id
	private HashMap<Integer,String> gifPaths;

	public AnonymousProgressView(Context context) {
		super(context);
		initView(context);
	}

	public AnonymousProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnonymousProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		setPresenter(new MatchPresenter<>());
		LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_progress,this);
		gifImage = (LoadableImageView)findViewById(R.id.id_gif);
		gifImage.setDefaultImage(0);
		loadImage = (ImageView)findViewById(R.id.id_load_image);
		backButton = (ImageView)findViewById(R.id.id_back);
		backButton.setOnClickListener(this);

		//handle GIFs
		gifPaths = new HashMap<>();
	}

	public void setGenderAndStartAnimation(int gender){
		// Any gender other than 1 or 2 returns early. No resources are set and the presenter is
		// not started.
		switch (gender){
			case 1:{
				//girl avatar,load girl resources
				loadImage.setImageResource(R.drawable.loading_goddess);
				backButton.setBackgroundResource(R.drawable.bg_anony_progress_back);
				loadGifPaths(true);
				break;
			}
			case 2:{
				//boy avatar,load boy resources
				loadImage.setImageResource(R.drawable.loading_male_god);
				backButton.setBackgroundResource(R.drawable.bg_anony_progress_woman_back);
				loadGifPaths(false);
				break;
			}
			default:{
				return;
			}
		}

		//start animation
		getPresenter().load();
	}

	public void setListener(IndexCallback listener){
		this.listener = listener;
	}

	@Override
	public void setViewState(int state) {
		// `restore` runs before each `load` so the previous GIF is replaced. A state outside 0 to
		// 6, or one reported before `gifPaths` is filled, gets null from the map.
		gifImage.restore();
		gifImage.load(gifPaths.get(state));
	}

	private void loadGifPaths(boolean isGirl){
		// Each path is the outer assets path, then the separator, then "res/gif/", then the file
		// name.
		String dir = File.separator + "res/gif/";
		// These four paths are built for both genders but each is used by only one. The work and
		// beauty GIFs fill boy keys 5 and 6, and the dress-up and sleep GIFs fill girl keys 5 and
		// 6.
		String gifWorkManPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_work.gif";
		String gifBrideDressUpPath = FileUtils.getOuterAssertsFilePath() + dir + "gift_girl_dressup.gif";
		String gifManBeautyPath = FileUtils.getOuterAssertsFilePath() + dir + "gift_boy_beauty_man.gif";
		String gifGirlSleepPath = FileUtils.getOuterAssertsFilePath() + dir + "gift_girl_sleep.gif";
		if(!isGirl){
			String gifBoyDressPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_dress_brief.gif";
			String gifBoyExcercisePath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_excercise.gif";
			String gifBoyGoateePath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_goatee.gif";
			String gifBoyGamePath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_play_game.gif";
			String gifBoySmokePath = FileUtils.getOuterAssertsFilePath() + dir + "gif_boy_smoke.gif";

			//add boy gifs
			gifPaths.put(0,gifBoyDressPath);
			gifPaths.put(1,gifBoyExcercisePath);
			gifPaths.put(2,gifBoyGoateePath);
			gifPaths.put(3,gifBoyGamePath);
			gifPaths.put(4,gifBoySmokePath);
			gifPaths.put(5,gifWorkManPath);
			gifPaths.put(6,gifManBeautyPath);
		}else{
			String gifGirlBatherPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_girl_bathe.gif";
			String gifGirlEatSnakesPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_girl_eat_snakes.gif";
			String gifGirlShiftPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_girl_shift.gif";
			String gifGirlShoppingPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_girl_shopping.gif";
			String gifGirlWatchTvPath = FileUtils.getOuterAssertsFilePath() + dir + "gif_girl_watch_tv.gif";

			//GIF girl resources
			gifPaths.put(0,gifGirlBatherPath);
			gifPaths.put(1,gifGirlEatSnakesPath);
			gifPaths.put(2,gifGirlShiftPath);
			gifPaths.put(3,gifGirlShoppingPath);
			gifPaths.put(4,gifGirlWatchTvPath);
			gifPaths.put(5,gifBrideDressUpPath);
			gifPaths.put(6,gifGirlSleepPath);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if(v.getId()==R.id.id_back){
			if(listener!=null){
				listener.onIndexChanged(R.id.id_anony_progress);
			}
		}
	}
}
