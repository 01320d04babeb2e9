/*
 * Header panel for the push news list, with a large image, a title, a category label and nine
 * category icons that open news screens. initViews must run first, directly or through setUp, so
 * the views and both category maps exist. setUp starts CategoryNewsTask, which asks NewsProcessor
 * for an item from the categories in categoryTitles, binds it, calls the listener's onStart and
 * then requests NewsLoadTask. That task picks the newest item in the processor's list, binds it
 * over the category item when one is found, and reports onLoadComplete. The news field holds the
 * item bound last and drives taps on the large image.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.processor.NewsProcessor;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.AdapterPushContent;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusPushClassifyHeadControl extends RelativeLayout implements View.OnClickListener {

	private BigLoadableImageView bigImage;
	
	/**
	 * The icons sit in a fixed order. The first five have a category id in categoryIds, and the
	 * last four are matched by id in onClick.
	 */
	private ImageView []categoryIcons;
	private TextView headTitle, categoryTitleView;
	private NewsLoadTask newsTask;
	private boolean initialized = false;
	/**
	 * Set only when the category task binds an item; showNews reads it to decide whether an empty
	 * result shows a toast.
	 */
	boolean newsLoaded = false;
    

	/**
	 * Maps each icon's view id to its category id, and onClick looks up the tapped icon's cid
	 * here.
	 */
	private Map<Integer,Integer> categoryIds;
	/**
	 * Maps each category id to its label; the key set is also the set of categories sent to
	 * getCategoryNews.
	 */
	Map<Integer,String> categoryTitles;

	/**
	 * This is replaced by each task that returns an item and is never set back to null.
	 */
	News news;
	
	public CampusPushClassifyHeadControl(Context context) {
		super(context);
	}
	
	public void loadCategoryNews(){
		CategoryNewsTask categoryNewsTask = new CategoryNewsTask();
		categoryNewsTask.execute(new Void[0]);
	}
	
	public void loadNews(boolean categoyLoaded){
		// A new task starts only when none exists or the last one is FINISHED, so calls made while
		// one is pending or running are dropped. The argument becomes that task's forceRefresh.
		if(newsTask==null||newsTask.getStatus() == AsyncTask.Status.FINISHED){
			newsTask = new NewsLoadTask(categoyLoaded);
			newsTask.execute(new Void[0]);
		}
		
	}
	
	public void initViews(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_page_push_classify_control, this, true);
		
		setGravity(Gravity.CENTER);
		bigImage = (BigLoadableImageView)findViewById(R.id.id_campus_push_classify_image_head);
		bigImage.setOnClickListener(this);
		
		categoryTitleView = (TextView)findViewById(R.id.id_push_classify_title);
		headTitle = (TextView) findViewById(R.id.id_campus_push_title_head);
		
		categoryIcons = new ImageView[9];
		categoryIcons[0] = (ImageView)findViewById(R.id.id_activity_entertaiment);
		categoryIcons[1] = (ImageView)findViewById(R.id.id_activity_sports);
		categoryIcons[2] = (ImageView)findViewById(R.id.id_activity_hotpoint);
		categoryIcons[3] = (ImageView)findViewById(R.id.id_activity_jokes);
		categoryIcons[4] = (ImageView)findViewById(R.id.id_activity_constellation);
		categoryIcons[5] = (ImageView)findViewById(R.id.id_activity_media);
		categoryIcons[6] = (ImageView)findViewById(R.id.id_activity_pet);
		categoryIcons[7] = (ImageView)findViewById(R.id.id_activity_adventures);
		categoryIcons[8] = (ImageView)findViewById(R.id.id_activity_but);
		setOnClickListener(categoryIcons);
		
		// The maps are built before setUp starts any task, so queryCategoryNews finds
		// categoryTitles filled.
		initCategoryIds();
		initCategoryTitles();
		
		initialized = true;
	}

	public void setUp() {
		// This check keeps the layout from being inflated twice when initViews has already run, as
		// getHeadView does.
		if(!initialized){
			initViews(getContext());
		}
		loadCategoryNews();  //load top category news
	}
	
	//获取分类
	private void initCategoryIds(){
		if(categoryIds == null){
			categoryIds = new HashMap<Integer,Integer>();
			categoryIds.put(R.id.id_activity_entertaiment, 30);
			categoryIds.put(R.id.id_activity_sports, 31);
			categoryIds.put(R.id.id_activity_hotpoint, 34);
			categoryIds.put(R.id.id_activity_jokes, 32);
			categoryIds.put(R.id.id_activity_constellation, 33);
		}
		
	}
	
	private void initCategoryTitles(){
		if(categoryTitles == null){
			categoryTitles = new HashMap<Integer,String>();
			categoryTitles.put(30, getContext().getString(R.string.entertainment));
			categoryTitles.put(31, getContext().getString(R.string.sports));
			categoryTitles.put(34, getContext().getString(R.string.hotpoint));
			categoryTitles.put(32, getContext().getString(R.string.jokes));
			categoryTitles.put(33, getContext().getString(R.string.constellation));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.id_campus_push_classify_image_head){
			if(news!=null){
				// news.cid must be a decimal string for Integer.valueOf, and with no item bound
				// yet the tap does nothing.
				openCategory(Integer.valueOf(news.cid));
			}
		}else if(id == R.id.id_activity_pet){
			StatisticsAgentUtil.onEvent(getContext(), "E_13_13_7");
			StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RssPet"));
			LoochaNavigation.openTypeActivity((Activity)getContext(), 57, LoochaNavigation.getTypeNameFromText(String.valueOf(57)), null, false);
		}else if(id == R.id.id_activity_adventures){
			StatisticsAgentUtil.onEvent(getContext(), "E_13_13_9");
			StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RssDiscover"));
			LoochaNavigation.openTypeActivity((Activity)getContext(), 56, LoochaNavigation.getTypeNameFromText(String.valueOf(56)), null, false);
		}else if(id == R.id.id_activity_but){
			StatisticsAgentUtil.onEvent(getContext(), "E_13_13_6");
			StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RssBeauty"));
			LoochaNavigation.openTypeActivity((Activity)getContext(), 58, LoochaNavigation.getTypeNameFromText(String.valueOf(58)), null, false);
		}else if(id == R.id.id_activity_media){
			StatisticsAgentUtil.onEvent(getContext(), "E_13_13_5");
			StatisticManager.getInstance().onBegin(new SimpleStatisticModel("RssPhoto"));
			LoochaNavigation.openTypeActivity((Activity)getContext(), 59, LoochaNavigation.getTypeNameFromText(String.valueOf(59)), null, false);
		}else{
			// Any id that reaches here belongs to one of the five icons mapped in categoryIds, and
			// its value unboxes to the cid.
			openCategory(categoryIds.get(id));
		}
		
	}
	
	private void openCategory(int cid){
		String strStat = null;
		// Only cids 30 to 34 record an event and start a statistics model. Any other cid skips
		// both but still opens ActCampusPush.
		switch (cid){
			case 32:
				strStat = "RssJoke";
				StatisticsAgentUtil.onEvent(getContext(), "E_13_13_10");
				break;
			case 33:
				strStat = "RssConstellation";
				StatisticsAgentUtil.onEvent(getContext(), "E_13_13_2");
				break;
			case 34:
				strStat = "RssWorldNews";
				StatisticsAgentUtil.onEvent(getContext(), "E_13_13_3");
				break;
			case 30:
				strStat = "RssEntertainment";
				StatisticsAgentUtil.onEvent(getContext(), "E_13_13_4");
				break;
			case 31:
				strStat = "RssSport";
				StatisticsAgentUtil.onEvent(getContext(), "E_13_13_8");
				break;
		}
		if(!TextUtils.isEmpty(strStat)){
			StatisticManager.getInstance().onBegin(new SimpleStatisticModel(strStat));
		}

		Intent intent;
		intent = new Intent(getContext(), ActCampusPush.class);
		// The category travels in the type extra; for example, the sports icon sends type 31.
		intent.putExtra("back", true);
		intent.putExtra("type", cid);
		CampusActivityManager.launchIntent(getContext(), intent);
	}
	
	/**
	 * Varargs overload that gives each passed view this control as its click listener; initViews
	 * uses it for all nine icons.
	 */
	protected void setOnClickListener(View... views){
		for(View v: views){
			v.setOnClickListener(CampusPushClassifyHeadControl.this);
		}
	}
	
	void bindNews(){
		if(news!=null){
			// Each part binds only when its source field is non-null, so an item without an image
			// still updates the title.
			if(bigImage!=null&&news.image!=null){
				String cid = news.cid;
				String imageUrl = AdapterPushContent.parseImageUrl(news.image,cid);
				// The view is sized from md_w and md_h before it loads the URL that parseImageUrl
				// cuts out of news.image.
				bigImage.setLayoutParams(news.md_w, news.md_h);
				bigImage.load(imageUrl);
			}

			if(headTitle!=null&&news.title!=null){
				headTitle.setText(news.title);
			}
			if(categoryTitleView!=null&& news.cid!=null){
				int cid = Integer.valueOf(news.cid);
				// Labels exist only for cids 30 to 34, so any other cid finds no entry here.
				categoryTitleView.setText(categoryTitles.get(Integer.valueOf(cid)));
			}
		}
		
	}
	
	class CategoryNewsTask extends AsyncTask<Void, Void, News>{

		@Override
		protected News doInBackground(Void... params) {
			return queryCategoryNews(params);
		}
		
		@Override  
	    protected void onPostExecute(News news) {  
	        showCategoryNews(news);  
	    }
		
		protected News queryCategoryNews(Void... params) {
			News ret = null;
			
			// If initViews has not run, categoryTitles is null and the task yields no item.
			if(categoryTitles != null && categoryTitles.keySet() != null){
				ret = NewsProcessor.getInstance().getCategoryNews(categoryTitles.keySet());
			}
			
			return ret;
		}
		
		protected void showCategoryNews(News news) {
			if(news != null){
				CampusPushClassifyHeadControl.this.news = news;
				bindNews();
				newsLoaded = true;
			}
			// onStart is sent whether or not an item was found, and loadNews(true) is requested
			// every time, even after an empty result.
			if(loadCompleteListener!=null){
				loadCompleteListener.onStart();
			}
			loadNews(true); //load topnews
		}
		
		
	}
	
	
	class NewsLoadTask extends AsyncTask<Void, Void, News>{
		
		/**
		 * This is true for the load requested after the category task and false for a pull-down
		 * from the list.
		 */
		private boolean forceRefresh ;
		

		public NewsLoadTask(boolean forceRefresh) {
			super();
			this.forceRefresh = forceRefresh;
		}

		@Override
		protected News doInBackground(Void... params) {
			return queryLatestNews(params);
		}
		
		@Override  
	    protected void onPostExecute(News news) {  
	        showNews(news);  
	    }
		
		protected News queryLatestNews(Void... params) {
			List<News> newses = NewsProcessor.getInstance().getNewsList();
			News news = null;
			// Picks the item with the largest time. Example: times 5, 9, 20, 7 give index 2.
			// An empty list leaves news null. A non-numeric time throws NumberFormatException.
			long maxTimeSeconds = Long.MIN_VALUE;
			if(newses!=null && !newses.isEmpty()){
				int index = 0;
				for(int i=0;i<newses.size();i++){
					long timeSeconds = Long.valueOf(newses.get(i).time);
					// The comparison is strict, so among equal times the first one in the list
					// wins.
					if(timeSeconds > maxTimeSeconds){
						maxTimeSeconds = timeSeconds;
						index = i;
					}
				}
				
				news = newses.get(index);
			}
			
			// This runs even when news is null, so the processor is also handed an empty result.
			NewsProcessor.getInstance().setLatestNews(news);
			return news;
		}
		
		protected void showNews(News news) {
			if(news!=null){
				CampusPushClassifyHeadControl.this.news = news;
				bindNews();
			}else{
				// The toast is skipped only when a category item is shown and this is the load
				// requested after it. A pull-down with forceRefresh false that finds nothing
				// always shows the toast.
				if(!newsLoaded || !forceRefresh){
					ToastUtil.show(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
				}
			}
			// This fires on both success and failure, which is what lets the list clear its
			// loading flag.
			if(loadCompleteListener!=null){
				loadCompleteListener.onLoadComplete();
			}
		}
	}
	
	
	
	LoadCompleteListener loadCompleteListener;
	
	
	public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
		this.loadCompleteListener = loadCompleteListener;
	}
	
	
	/**
	 * onStart is sent after the category load, and onLoadComplete after each news load.
	 */
	public interface LoadCompleteListener {
		public void onLoadComplete();
		public void onStart();
	}

}
