/*
 * Shows a media picker screen with a directory list and a grid of that directory's media, a
 * selected-count label and a confirm control. The activity implements the view interface:
 * initData, setListData and changeDirectory fill the widgets, while list taps, grid taps and
 * confirm go to the presenter. The grid adapter reports selection counts through its listener into
 * itemSelected, which keeps the count as the confirm view's tag for onClick to read. Selection
 * queries are answered by delegating to the grid adapter.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.photoedit.PhotoEditorContants;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.IPresenterImageBrowser;
import com.teltano.loochadroid.photoedit.presenter.impl.ImageBrowserPresenter;
import com.teltano.loochadroid.photoedit.view.IViewImageBrowser;
import com.teltano.loochadroid.ui.adapter.AdapterImageBrowser;
import com.teltano.loochadroid.ui.adapter.OnImageSelectedListener;
import com.teltano.loochadroid.utils.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActLoochaImageBrowser extends DLActFragmentBaseForPhotoEditor<IPresenterImageBrowser<IViewImageBrowser>>
    implements IViewImageBrowser, View.OnClickListener {

    public ListView mListContents ;
    public GridView mGridContents ;

    public AdapterImageDirectory mAdapterList ;
    public AdapterImageBrowser mAdapterGrid ;

    private View mBackView ;
    private TextView mCountView ;
    private TextView mConfirmView ;
    /**
     * Handed to the grid adapter as its parent view in initView.
     */
    private View mBrowserLayout;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_browser);
        // The presenter must exist before the list is laid out, because the directory adapter
        // always reports at least one row and getView calls getPresenter() for it.
        setPresenter(new ImageBrowserPresenter());
        initView();
    }

    private void initView(){
        mBackView = findViewById(R.id.id_browser_back);
        mCountView = (TextView)findViewById(R.id.id_browser_count);
        mConfirmView = (TextView)findViewById(R.id.id_browser_confirm);
        mBrowserLayout = findViewById(R.id.id_browser_control);

        mListContents = (ListView)findViewById(R.id.id_image_list);
        mAdapterList = new AdapterImageDirectory(that);
        mListContents.setAdapter(mAdapterList);
        mListContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the directory that is already current does nothing, so the grid is not
                // reloaded needlessly; the position counts the synthetic first row, whose item is
                // null.
                if(getPresenter().getCurrentDirectory() != position){
                    getPresenter().changeDirectory(mAdapterList.getItem(position),position);
                }
            }
        });

        mGridContents = (GridView)findViewById(R.id.id_image_grid);
        mAdapterGrid = new AdapterImageBrowser(that);
        mAdapterGrid.setParent(mBrowserLayout);
        mGridContents.setAdapter(mAdapterGrid);
        mGridContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Cells without a ViewHolder tag are ignored; a visible gif badge tells the
            	// presenter the tapped item is a GIF.
            	AdapterImageBrowser.ViewHolder vh = (AdapterImageBrowser.ViewHolder)view.getTag();
				if(vh!=null) {
					getPresenter().onItemSelected(vh.gif.getVisibility()==View.VISIBLE, position);
				}
            }
        });

        mBackView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
        mAdapterGrid.setOnItemSelectedListener(new OnImageSelectedListener() {
            @Override
            public void onImageSelected(int count) {
                itemSelected(count);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_browser_back){
            finish();
        }else if(v.getId() == R.id.id_browser_confirm){
            // The tag is the Integer stored by itemSelected; in single-photo mode the confirm view
            // is hidden, so this branch is reached only in multi-select mode.
            int selectedCount = ((Integer)v.getTag()).intValue() ;
            if(selectedCount <= 0){
                // Completing with nothing selected is refused with a short toast instead of
                // calling the presenter.
                Toast.makeText(that,R.string.image_unselect,Toast.LENGTH_SHORT).show();
            }else{
                getPresenter().onSelectedImagesComplete();
            }
        }
    }

    @Override
    public void initData(int limit,boolean gifFlag) {
    	// Single-photo mode has no counter or confirm control; any other limit resets the counter
    	// to 0, which also gives the confirm view its Integer tag before the first click.
    	if(limit == PhotoEditorContants.PHOTO_SINGLE){
    		mConfirmView.setVisibility(View.GONE);
    		mCountView.setVisibility(View.GONE);
    	}else{
    		itemSelected(0);
    	}
        mAdapterGrid.setLimit(limit);
        mAdapterGrid.setGifFlag(gifFlag);
    }

    public void itemSelected(int count){
        // A count of 0 or less is shown as "0", but the raw count is still stored as the tag, so a
        // negative count also fails the confirm check.
        if(count > 0){
            mCountView.setText(getResources().getString(R.string.image_selected_count,String.valueOf(count)));
        }else{
            mCountView.setText(getResources().getString(R.string.image_selected_count,String.valueOf(0)));
        }
        mConfirmView.setTag(count);
    }

    @Override
    public void setListData(List<File> directoryList) {
        mAdapterList.clear();
        mAdapterList.addAll(directoryList);
    }

    @Override
	public void changeDirectory(List<MediaInfo> imageList) {
		mAdapterGrid.clear();
		mAdapterGrid.addAll(imageList);
		// The list is refreshed so the highlight follows the presenter's new current directory,
		// and the grid jumps back to its first item.
		mAdapterList.notifyDataSetChanged();
		mGridContents.smoothScrollToPosition(0);
	}

    /**
	 * 检查图片是否已选择
     */
    @Override
    public boolean checkToSelectOrNot(int position) {
        return mAdapterGrid.checkToSelectOrNot(position);
    }

    /**
     * 获取选择的图片
     */
    @Override
    public ArrayList<Uri> getSelectedImagePositions(){
        return mAdapterGrid.getSelectedImagePositions();
    }

    /**
     * Puts one synthetic row in front of the real directories, so every real entry is shifted by
     * one: with 3 directories getCount returns 4 and getItem(1) is the first directory.
     */
    class AdapterImageDirectory extends ArrayAdapter<File>{
        public AdapterImageDirectory(Context context) {
            super(context, R.layout.list_item_directory,R.id.id_directory_name);
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public File getItem(int position) {
            // Row 0 has no file and yields null; callers tell it apart by position, not by the
            // null.
            return position == 0 ? null : super.getItem(position-1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(null == convertView){
                // Inflated without a parent, so the row uses the ListView's default layout
                // parameters.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_directory, null);
            }
            View vi = convertView.findViewById(R.id.id_directory_select);
            TextView tvName = (TextView)convertView.findViewById(R.id.id_directory_name);
            TextView tvCount = (TextView)convertView.findViewById(R.id.id_directory_count);

            File file = getItem(position);
            if(position == 0) {
                // The first row is labelled as newest videos or newest images according to the
                // presenter's media flag.
                tvName.setText(getPresenter().getMediaFlag() == PhotoEditorContants.MEDIA_VIDEO?R.string.str_videos_newest:R.string.str_images_newest);
            }else{
                if(null != file){
                    tvName.setText(file.getName());
                }else{
                    // A null entry below the first row is shown with the parent-directory label.
                    tvName.setText(R.string.str_parent_direction);
                }
            }
            // The presenter gets both the file and the position, because the first row's file is
            // null and only its position identifies it.
            tvCount.setText("(" + getPresenter().getFileCount(file,position) + ")");
            // The row matching the presenter's current directory is drawn in the selection
            // colours; every other row is reset, which matters because rows are recycled.
            if(position == getPresenter().getCurrentDirectory()) {
                vi.setBackgroundColor(getResources().getColor(R.color.select_green));
                tvName.setTextColor(getResources().getColor(R.color.select_green));
                tvCount.setTextColor(getResources().getColor(R.color.select_green));
                convertView.setBackgroundColor(getResources().getColor(R.color.select_gray));
            }else{
                vi.setBackgroundColor(getResources().getColor(R.color.transparent_back));
                tvName.setTextColor(getResources().getColor(R.color.list_text));
                tvCount.setTextColor(getResources().getColor(R.color.list_text));
                convertView.setBackgroundResource(R.drawable.bg_pe_list);
            }
            return convertView;
        }
    }
}
