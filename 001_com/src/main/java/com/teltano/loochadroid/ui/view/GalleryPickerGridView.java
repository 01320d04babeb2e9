/*
 * Provides a grid for picking and showing media files, with a trailing "add" cell. Taps on cells
 * reach onClick, which removes files, asks the presenter to pick or capture media, or offers to
 * re-upload an image. Results come back through addFiles, which merges them into GalleryAdapter.
 * The view's height is then resized to one, two or three 72-dp rows to fit the cell count. The
 * presenter's limit and max counts come from XML attributes, and it reports a full selection
 * through setLimitReached, which hides the add cell.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.GalleryPickerPresenter;
import com.teltano.mvp.presenter.content.GalleryPickerPresenterImpl;
import com.teltano.mvp.view.GalleryPickerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickerGridView extends BaseLayout<GalleryPickerPresenter<Context, GalleryPickerView>> implements
		View.OnClickListener,GalleryPickerView {
	GridView gridView;
	GalleryAdapter adapter;
	private InputMethodManager inputMethodManager;
	public boolean addClicked=false;
	int defaultImageRes;
	boolean videoEnabled=true;
	boolean photoEnabled=true;
	boolean cameraMode=false;
	public boolean limitReached = false;

	public GalleryPickerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public GalleryPickerGridView(Context context) {
		super(context);
		init(context, null);
	}

	public GalleryPickerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Defaults used when there are no XML attributes: a limit of 9 and no effective maximum.
		int limit = 9;
		int max = Integer.MAX_VALUE;
		if(attrs!=null){
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GalleryPickerView);
			defaultImageRes = a.getResourceId(R.styleable.GalleryPickerView_default_image, 0);
			limit= a.getInt(R.styleable.GalleryPickerView_limit_num, 9);
			max= a.getInt(R.styleable.GalleryPickerView_max_num, Integer.MAX_VALUE);
			a.recycle();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout must be inflated before findViewById, and the adapter is attached before the
		// presenter exists, so the grid starts with just the add cell.
		inflater.inflate(R.layout.layout_gallery_picker, this);
		gridView = (GridView) findViewById(R.id.id_list);
		adapter = new GalleryAdapter(getContext(), defaultImageRes);
		gridView.setAdapter(adapter);
		// This view is the one listener for delete, add and image cells; the adapter holds it only
		// through a SoftReference.
		adapter.setClickListener(this);
		GalleryPickerPresenterImpl presenter=new GalleryPickerPresenterImpl();
		presenter.setLimitNum(limit);
		presenter.setMaxNum(max);
		setPresenter(presenter);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean isAddEnabled() {
		return false;
	}

	@Override
	public void setAnonymousEnabled(boolean isEnabled) {

	}

	@Override
	public void setAnimationEmojiEnabled(boolean isEnabled) {

	}

	public void setPhotoEnabled(boolean enabled) {
		photoEnabled = enabled;
	}

	public void setVideoEnabled(boolean enabled) {
		videoEnabled = enabled;
	}

	public void setMultimediaEnabled(boolean enabled){

	}

	@Override
	public void addFiles(List<CacheFile> list, boolean append) {
		adapter.addFiles(list, append);
		// The selection of the last cell is posted 30 ms later rather than set at once, so it runs
		// after the adapter's data change.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridView.setSelection(adapter.getCount()-1);
			}
		},30);
		// The cast needs the parent to be a LinearLayout. The count includes the add cell unless
		// the limit is reached: 4 files plus the add cell give 5, which is over 4, so the height
		// becomes two 72-dp rows.
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)getLayoutParams();
		if(adapter.getCount()>8){
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*3;
			setLayoutParams(layoutParams);
		}else if(adapter.getCount()>4){
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*2;
			setLayoutParams(layoutParams);
		}else {
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*1;
			setLayoutParams(layoutParams);
		}
	}

	public void removeFile(int pos) {
		adapter.removeFile(pos);
		// The presenter is told of the removal so it can update its own count. The height is then
		// recomputed with the same 4 and 8 thresholds as addFiles.
		getPresenter().onFileRemoved();
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)getLayoutParams();
		if(adapter.getCount()>8){
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*3;
			setLayoutParams(layoutParams);
		}else if(adapter.getCount()>4){
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*2;
			setLayoutParams(layoutParams);
		}else {
			layoutParams.height= ConvertUtil.convertDpToPixel(72)*1;
			setLayoutParams(layoutParams);
		}
	}

	@Override
	public List<CacheFile> getFiles() {
		// Returns the adapter's own list, not a copy, so later adds and removals show through it.
		return adapter.getFiles2();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.id_image_delete) {
			// The position tag is set in getView on every bind, so it matches the cell's current
			// index. getItem returns null for an index past the files, hence the check.
			Integer position = (Integer) v.getTag(R.id.position);
			CacheFile file = (CacheFile) adapter.getItem(position);
			if (file != null) {
				removeFile(position);
			}

		}else if(v.getId() == R.id.id_add_image){
			addClicked = true;
			// The soft keyboard is hidden only when the context is an Activity, since that is the
			// only case where a window token can be reached here.
			if (getContext() instanceof Activity) {
				inputMethodManager.hideSoftInputFromWindow(
						((Activity) getContext()).getWindow().getDecorView().getWindowToken(), 0);
			}
			// Both photo and video enabled give a combined picker. Photo only gives the camera or
			// the photo picker, depending on cameraMode. Video only gives the video picker. With
			// neither enabled, the tap does nothing.
			if(photoEnabled&&videoEnabled){
				getPresenter().pickMedia();
			}else if(photoEnabled){
				if(cameraMode){
					getPresenter().takePhoto();
				}else{
					getPresenter().pickPhoto();
				}
			}else if(videoEnabled){
				getPresenter().pickVideo();
			}
		}else if (v.getId()==R.id.id_image_show){
			final CacheFile cacheFile=(CacheFile)v.getTag(R.id.id_cache_element);
			if(v instanceof  UploadingImageView){
				// A re-upload dialog appears only for an image whose upload failed or has not
				// finished; confirming restarts the upload for the file taken from the cell's tag.
				if(((UploadingImageView)v).isFailed()||!((UploadingImageView)v).mCacheFile.hasUpload()){
					CustomDialog dialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.str_live_image_reupload).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((UploadingImageView)v).doUploadImages(cacheFile);

						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null).build();
					dialog.show();
				}
			}

		}

	}

	@Override
	public void setLimitReached(boolean limitReached) {
		this.limitReached = limitReached;
		// Notifying the adapter makes getCount drop or restore the add cell.
		adapter.notifyDataSetChanged();
	}

	public class GalleryAdapter extends BaseAdapter {
		/**
		 * getClickListener returns null if no listener was set or the reference has been cleared.
		 */
		SoftReference<View.OnClickListener> listener;
		List<CacheFile> files = new ArrayList<>();
		Context context;
		int defaultImage;

		public GalleryAdapter(Context context, int addImage) {
			this.context = context;
			this.defaultImage = addImage;
		}

		public void setClickListener(View.OnClickListener clickListener) {
			listener = new SoftReference<>(clickListener);
		}

		private View.OnClickListener getClickListener() {
			return listener != null ? listener.get() : null;
		}

		public void addFiles(List<CacheFile> addFiles, boolean append) {
			// With append false the current files are replaced. Otherwise new files are added
			// after the existing ones.
			if (!append) {
				files.clear();
			}
			// Duplicates are judged by localPath against the files held before this call only. Two
			// entries with the same path inside addFiles are both added.
			List<String> datas=new ArrayList<>();
			for(CacheFile file:files){
				datas.add(file.localPath);
			}
			if (addFiles != null) {
				for (CacheFile file : addFiles) {
					if(!datas.contains(file.localPath)){
						files.add(file);
					}
				}
			}
			notifyDataSetChanged();
		}

		public void removeFile(int pos) {
			files.remove(pos);
			notifyDataSetChanged();
		}

		public List<CacheFile> getFiles2() {
			return files;
		}

		@Override
		public int getCount() {
			// The last cell is the add button unless the limit is reached: 3 files give a count of
			// 4, or 3 when limitReached is true.
			return limitReached ? files.size() : (files.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			if (position < files.size()) {
				return files.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A view is inflated per view type, and the grid reuses convertViews by type
				// (getViewTypeCount is 2), so a recycled holder always has the fields for its
				// type.
				if (getItemViewType(position) == 0) {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_gallery_show_item, null);
					holder.image = (UploadingImageView)convertView.findViewById(R.id.id_image_show);
					holder.deleteButton = (ImageView) convertView.findViewById(R.id.id_image_delete);
					holder.image.setOnClickListener(getClickListener());
					holder.deleteButton.setOnClickListener(getClickListener());
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_gallery_add_item, null);
					holder.addButton = (ImageView) convertView.findViewById(R.id.id_add_image);
					if (defaultImage != 0) {
						holder.addButton.setImageResource(defaultImage);
					}
					holder.addButton.setOnClickListener(getClickListener());
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (getItemViewType(position) == 0) {
				// The position tag is refreshed on every bind because recycled cells move between
				// positions.
				holder.deleteButton.setTag(R.id.position, position);
				CacheFile file = (CacheFile) getItem(position);
				// Files of type 5 are only displayed, preferring the sub URI when present. Every
				// other file starts its upload and carries itself as a tag for the re-upload
				// dialog in onClick.
				if (file.getType() == 5) {
					if (!TextUtils.isEmpty(file.getSubUri())) {
						holder.image.load(file.getSubUri());
					} else {
						holder.image.load(file.localPath);
					}
				} else {
					holder.image.doUploadImages(file);
					holder.image.load(file.localPath);
					holder.image.setTag(R.id.id_cache_element,file);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// Index 0 to files.size()-1 are file cells (type 0); any index past them is the add
			// cell (type 1).
			return position < files.size() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public class ViewHolder {

			public UploadingImageView image;
			public ImageView addButton;
			public ImageView deleteButton;

		}

	}


}
