/*
 * Shows up to two advert slots, each a SimpleNiceVideoPlayer, filled by an AdvertPresenter through
 * showHotAdverts and hidden entirely when there are no adverts. Each filled slot keeps its
 * redirect URL and advert object as view tags. onClick reads those tags back to open the URL and
 * report a click, while filling a slot reports a display event for it. The view's height is
 * derived from its width and an aspect ratio that layout attributes may override. Resume, pause
 * and destroy calls are passed on to both players.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ExtraPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView;
import com.teltano.loochadroid.nicevideoplayer.SimpleNiceVideoPlayer;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class NativeFuncView extends BaseLayout<ExtraPresenter<HotAdvertView>> implements View.OnClickListener, HotAdvertView {

	SimpleNiceVideoPlayer firstVideoPlayer;
	SimpleNiceVideoPlayer secondVideoPlayer;
	View funcGroup;
	/**
	 * Default 700:200 aspect ratio used by onMeasure unless both styled attributes replace it.
	 */
	private int adWidth = 700;
	private int adHeight = 200;


	public NativeFuncView(Context context) {
		super(context);
		initView(context, null);
	}

	public NativeFuncView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public NativeFuncView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_native_func, this, true);
		funcGroup = findViewById(R.id.id_native_func_group);
		firstVideoPlayer = (SimpleNiceVideoPlayer) findViewById(R.id.id_native_fun_0);
		secondVideoPlayer = (SimpleNiceVideoPlayer) findViewById(R.id.id_native_fun_1);
		firstVideoPlayer.setOnClickListener(this);
		secondVideoPlayer.setOnClickListener(this);
		funcGroup.setVisibility(GONE);
		setPresenter(new AdvertPresenter());
		if(null != attrs){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NativeFuncView);
			if(null != typedArray){
				// Reads the first two NativeFuncView styleable entries by index; both must be
				// above 1 to take effect, so a missing or zero value keeps 700 and 200.
				int width = typedArray.getInteger(0,0);
				int height = typedArray.getInteger(1,0);
				if(width>1&&height>1){
					adWidth = width;
					adHeight = height;
				}
				typedArray.recycle();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both tags come from showHotAdverts; an unfilled or cleared player has null tags, so a
		// click opens nothing and reports nothing.
		String webUrl = (String) v.getTag(R.id.id_cache_data);
		if (!TextUtils.isEmpty(webUrl)) {
			LoochaNavigation.openUrl(getContext(), webUrl);
		}
		CacheHotAdvert advert = (CacheHotAdvert)v.getTag(R.id.cache_element);
		if(null != advert){
			// The second argument is "0" for the first player and "1" for the second, matching the
			// reports in showHotAdverts, and the third is "1" here where those send "0".
			AdManager2.getInstance().reportAdEvent(advert.id,
					v.getId()==R.id.id_native_fun_0?"0":"1"
					,"1"
					,String.valueOf("15")
					,advert.id
					,String.valueOf(0)
			);
		}
	}

	@Override
	public void showHotAdverts(List<CacheHotAdvert> adverts) {
		// Null or empty input hides both this view and the inner group, and neither player is
		// touched.
		if (adverts == null || adverts.isEmpty()) {
			setVisibility(View.GONE);
			funcGroup.setVisibility(GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		funcGroup.setVisibility(View.VISIBLE);
		CacheHotAdvert advert = adverts.get(0);
		firstVideoPlayer.setData(advert.id,
				advert.logo,
				advert.img,
				true);
		firstVideoPlayer.setTag(R.id.id_cache_data, advert.redirect);
		firstVideoPlayer.setTag(R.id.cache_element,advert);
		AdManager2.getInstance().reportAdEvent(advert.id,
				"0"
				,"0"
				,String.valueOf("15")
				,advert.id
				,String.valueOf(0)
		);
		// With a single advert, the second player becomes INVISIBLE rather than GONE, so it keeps
		// its space, and its tags are cleared so a click there does not act on an earlier advert.
		if (adverts.size() > 1) {
			secondVideoPlayer.setVisibility(View.VISIBLE);
			CacheHotAdvert secondAdvert = adverts.get(1);
			secondVideoPlayer.setData(secondAdvert.id,
					secondAdvert.logo,
					secondAdvert.img,
					true);
			secondVideoPlayer.setTag(R.id.id_cache_data, secondAdvert.redirect);
			secondVideoPlayer.setTag(R.id.cache_element,secondAdvert);
			AdManager2.getInstance().reportAdEvent(secondAdvert.id,
					"1"
					,"0"
					,String.valueOf("15")
					,secondAdvert.id
					,String.valueOf(0)
			);
		} else {
			secondVideoPlayer.setTag(R.id.id_cache_data, null);
			secondVideoPlayer.setTag(R.id.cache_element, null);
			secondVideoPlayer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Players are resumed after the base class, paused before it and released before it is
		// destroyed.
		firstVideoPlayer.resume();
		secondVideoPlayer.resume();
	}

	@Override
	public void onPause() {
		firstVideoPlayer.pause();
		secondVideoPlayer.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		firstVideoPlayer.release();
		secondVideoPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(adWidth!=0 && adHeight!=0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height is the width minus 24 dp, scaled by adHeight/adWidth, plus 48 dp; for a 1080
			// px width where those dp values come to 72 and 144 px, that is 1008 * 200 / 700 =
			// 288, plus 144, giving 432.
			int height = (int) ((float) (width - ConvertUtil.convertDpToPixel(24.0F)) * adHeight / adWidth) + ConvertUtil.convertDpToPixel(48.0F);
			setMeasuredDimension(width, height);
		}
		// Children are measured with the original specs, not with the derived height.
		measureChildren(widthMeasureSpec,heightMeasureSpec);
	}

}
