/*
 * Shows a horizontal strip of sub-category tiles, each with an icon, a name and a description. The
 * id from setClassifyId goes to the presenter, and the list reaches the adapter only through
 * showSubClassifies, which either replaces the list or appends to it. After every update the
 * optional listener hears whether the strip is empty. Tile and text widths come from the screen
 * width and the item count. Tapping a tile opens its url through LoochaNavigation, and a missing
 * url shows a toast instead.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheSubClassify;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StringLoadingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SubClassifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SubClassifyView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeTabTelecomVideo extends BaseLayout<StringLoadingPresenter<SubClassifyView>> implements SubClassifyView{
	HorizontalListView listView;
	ClassifyAdapter adapter;
    View divider;
    /**
     * May stay null; updateEmptyState then skips the callbacks.
     */
    HomeTabTelecomVideoListener listener;

    public void setHomeTabTelecomVideoListener(HomeTabTelecomVideoListener listener) {
        this.listener = listener;
    }

    public HomeTabTelecomVideo(Context context) {
		super(context);
		initView(context);
	}

	public HomeTabTelecomVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HomeTabTelecomVideo(Context context, AttributeSet attrs, int defStyle) {
		// Delegates so that initView runs once through the two-argument constructor.
		this(context, attrs);
	}

	private void initView(Context context){
		inflate(context, R.layout.layout_telecom_video, this);
        listView = (HorizontalListView)findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        divider = findViewById(R.id.id_divider);
        // Puts an 8 dp gap between tiles.
        listView.setDividerWidth(ConvertUtil.convertDpToPixel(8));
		adapter = new ClassifyAdapter(context);
		listView.setAdapter(adapter);
        // The presenter is attached after the adapter exists, and showSubClassifies still guards
        // against a null adapter.
        setPresenter(new SubClassifyPresenter());
	}

	public void setClassifyId(String id) {
		// Only forwards the id; tiles change only when showSubClassifies is called.
		getPresenter().showMessage(id);
	}

    public void setShowDivider(boolean show){
        divider.setVisibility(show?VISIBLE:GONE);
    }

	@Override
	public void showSubClassifies(final List<CacheSubClassify> classifies, boolean loading) {
        if(adapter != null){
            adapter.setClassifies(classifies, loading);
        }
	}

	static class ItemHolder {
		LoadableImageView image;
		TextView nameView;
        TextView descView;
	}

	class ClassifyAdapter extends BaseAdapter implements View.OnClickListener{
		Context context;
		List<CacheSubClassify> classifies;

		public ClassifyAdapter(Context context){
			this.context = context;
			classifies = new ArrayList<CacheSubClassify>();
		}
		/**
		 * With loading false the old items are dropped first; with loading true the new page is
		 * appended. A null list adds nothing, so setClassifies(null, false) leaves the strip empty
		 * and fires onEmpty.
		 */
		public void setClassifies(List<CacheSubClassify> classifies, boolean loading){
            if(!loading){
                this.classifies.clear();
            }
			if(classifies!=null){
				this.classifies.addAll(classifies);
			}
			notifyDataSetChanged();
            // Runs after every update, including appends, so the listener can fire onNotEmpty
            // repeatedly.
            updateEmptyState();
		}

        private void updateEmptyState(){
            if(listener != null){
                if(classifies.isEmpty()){
                    listener.onEmpty();
                } else {
                    listener.onNotEmpty();
                }
            }
        }
		@Override
		public int getCount() {
			return classifies.size();
		}

		@Override
		public Object getItem(int position) {
			return classifies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if(convertView==null){
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_telecom_video_item, null);
				holder.image = (LoadableImageView) convertView.findViewById(R.id.id_image);
				holder.image.setUseInRecycleView(true);
				holder.nameView = (TextView)convertView.findViewById(R.id.id_text);
                holder.descView = (TextView)convertView.findViewById(R.id.id_desc);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}
            // The text limit is the icon width less 6 dp. When the icon width is 0 this goes
            // negative, and setEllipsizedText then leaves the text untruncated.
            int width = adjustImageWidth(holder.image) - ConvertUtil.convertDpToPixel(6.0f);
			CacheSubClassify classify = classifies.get(position);
            // A recycled view keeps its old text, so both fields are cleared before an item with
            // an empty name or desc is bound.
            holder.nameView.setText("");
            holder.descView.setText("");
            if(classify != null){
                holder.image.load(classify.icon);
                if(!TextUtils.isEmpty(classify.name)){
                    setEllipsizedText(holder.nameView, classify.name, width);
                }
                if(!TextUtils.isEmpty(classify.desc)){
                    setEllipsizedText(holder.descView, classify.desc, width);
                }
            }
			// The default tag holds the ItemHolder, so the item goes under the cache_element key.
			// A null item still gets a click handler, and tapping it shows the link-error toast.
			convertView.setOnClickListener(this);
			convertView.setTag(R.id.cache_element, classify);
			return convertView;
		}

        private void setEllipsizedText(TextView textView, String text, int optimalWidth){
            if(optimalWidth > 0){
                TextPaint paint = textView.getPaint();
                float textWidth = paint.measureText(text);
                // Text is truncated with a trailing ellipsis only when it measures wider than the
                // limit.
                if((optimalWidth < textWidth) && (textWidth > 0)){
                    text = (String) TextUtils.ellipsize(text, paint, optimalWidth, TextUtils.TruncateAt.END);
                }
            }
            textView.setText(text);
        }

        /**
         * Sets the icon width from the item count, so about 3.5 tiles show for four or more items,
         * three show for three items, and two show otherwise. If 48 dp is 144 px on a 1080 px
         * screen, four or more items give (1080-144)*2/7 = 267. For three items (1080-120)*2/6 =
         * 320, and for fewer items (1080-96)*2/4 = 492.
         */
        private int adjustImageWidth(LoadableImageView imageView){
            int divider = 4;
            int w = 0;
            if(getCount() >= divider){
                w = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(48.0f);
                divider = 7;
            } else if(getCount() == 3){
                w = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(40.0f);
                divider = 6;
            } else {
                w = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(32.0f);
            }
            int iconWidth = 0;
            // A non-positive width leaves the layout params untouched and returns 0.
            if(w <= 0){
                iconWidth = 0;
            } else {
                iconWidth = w *2 / divider;
                // The cast requires the icon's parent in the item layout to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = iconWidth;
                imageView.setLayoutParams(params);
            }
            return iconWidth;
        }
        /**
         * 点击事件
         */
        @Override
        public void onClick(View v) {
            openLink((CacheSubClassify)v.getTag(R.id.cache_element));
        }

        private void openLink(CacheSubClassify classify) {
            // An item with a null or empty url gets the link-error toast instead of navigation.
            if(classify!=null && !TextUtils.isEmpty(classify.url)){
                LoochaNavigation.openWeexUrl(getContext(), classify.url);
            } else {
                ToastHelper.showToast(getContext(), R.string.str_link_error, Toast.LENGTH_SHORT);
            }
        }
	}

    /**
     * Called after each setClassifies with the emptiness of the whole accumulated list.
     */
    public interface HomeTabTelecomVideoListener{
        public void onEmpty();

        public void onNotEmpty();
    }
}
