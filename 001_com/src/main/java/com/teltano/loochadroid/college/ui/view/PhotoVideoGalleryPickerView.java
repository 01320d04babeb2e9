/*
 * Shows picked photos and videos in a horizontal list that always ends in one extra "add" cell,
 * and turns taps into presenter calls. The nested adapter owns the list of CacheFile entries, and
 * the view reaches that list only through it (add, remove, read, replace). The adapter sends every
 * cell click back to this view: a delete tap removes that entry, and an add tap starts a pick.
 * Which pick starts depends on the photo, video and no-camera flags. After files are added, a
 * delayed post scrolls the list to its end.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.mvp.presenter.IPhotoPickerPresenter;
import com.teltano.mvp.view.IPhotoPickerView;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.impl.PhotoPickerPresenterImpl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoVideoGalleryPickerView extends BaseLayout<IPhotoPickerPresenter<Context, IPhotoPickerView>> implements View.OnClickListener, IPhotoPickerView {

	HorizontalListView listView;
	GalleryAdapter adapter;

	public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PhotoVideoGalleryPickerView(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * Resource id read from the first attribute of the PhotoVideoGalleryPickerView styleable and
	 * handed to the adapter as the add-cell icon; it stays 0 when there are no attributes, so the
	 * layout's own icon is kept.
	 */
	private int styleResId;

	public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Index 0 in getResourceId is the first attribute of the styleable; the TypedArray
			// must be recycled once read.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PhotoVideoGalleryPickerView);
			styleResId = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}
		LayoutInflater.from(context).inflate(R.layout.layout_photo_gallery_picker, this);
		listView = (HorizontalListView) findViewById(R.id.list);
		// The adapter is built only after styleResId is read, because it copies the icon id at
		// construction and never rereads it.
		adapter = new GalleryAdapter(styleResId);
		listView.setAdapter(adapter);
		// This view is the single listener for the image, delete and add buttons of every cell;
		// onClick tells them apart by view id.
		adapter.setItemClickListener(this);
		setPresenter(new PhotoPickerPresenterImpl());
	}

	@Override
	public void addFiles(List<CacheFile> files) {
		this.adapter.addFiles(files);
		// The 30 ms delay lets the list take in the new count before selecting. The target is
		// getCount() - 1, which is the add cell: with 3 files the count is 4, so selection 3 is
		// the add cell.
		this.listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount() - 1);
			}
		}, 30L);
	}

	public void removeFile(int position) {
		this.adapter.removeFile(position);
	}

	@Override
	public List<CacheFile> getFiles() {
		return this.adapter.getFiles();
	}

	public void setFiles(List<CacheFile> files) {
		this.adapter.replaceFiles(files);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_image_delete) {
			// The position tag is set on the delete button in getView each time a cell is bound.
			Integer position = (Integer) view.getTag(R.id.position);
			// getItem returns null for the add cell's position, so only a real file entry gets
			// removed.
			CacheFile file = (CacheFile) this.adapter.getItem(position.intValue());
			if (file != null) {
				removeFile(position.intValue());
				return;
			}

		} else if (view.getId() == R.id.id_add_image) {
			// Both kinds enabled opens the combined picker. Photo only uses the gallery when
			// noCameraPhoto is set and pickPhoto otherwise. Video only uses pickVideo. With
			// neither enabled the tap does nothing.
			if (photoEnabled && videoEnabled) {
				getPresenter().pickPhotoOrVideo();
			} else if (photoEnabled) {
				if (noCameraPhoto) {
					getPresenter().pickPhotoFromGallery();
				} else {
					getPresenter().pickPhoto();
				}

			} else if (videoEnabled) {
				getPresenter().pickVideo();
			}

		}
	}

	private boolean videoEnabled = true;

	public void setVideoEnabled(boolean enabled) {
		this.videoEnabled = enabled;
	}

	public void setMultimediaEnabled(boolean enabled) {

	}

	private boolean photoEnabled = true;

	public void setPhotoEnabled(boolean enabled) {
		photoEnabled = enabled;
	}

	private boolean noCameraPhoto = false;

	public void setNoCameraPhoto(boolean noCamera) {
		noCameraPhoto = noCamera;
	}

	@Override
	public void setAnonymousEnabled(boolean enabled) {

	}

	@Override
	public void setAnimationEmojiEnabled(boolean enabled) {

	}

	@Override
	public boolean isLocked() {
		return false;
	}

	/**
	 * Produces one cell per file plus a trailing add cell. View type 0 is used for file positions
	 * and type 1 for the add position.
	 */
	public static class GalleryAdapter extends BaseAdapter {
		private static final String TAG = GalleryAdapter.class.getSimpleName();

		public GalleryAdapter(int addIconRes) {
			this.addIconRes = addIconRes;
		}

		private List<CacheFile> files = new ArrayList<CacheFile>();
		private int addIconRes;
		/**
		 * A SoftReference does not keep the listener alive. Once it is cleared,
		 * getItemClickListener returns null and cells inflated after that get no click listener.
		 */
		private SoftReference<OnClickListener> listenerRef;

		public void setItemClickListener(OnClickListener listener) {
			this.listenerRef = new SoftReference<OnClickListener>(listener);
		}

		private OnClickListener getItemClickListener() {
			if (this.listenerRef != null) {
				return this.listenerRef.get();
			}
			return null;
		}

		public void addFiles(List<CacheFile> newFiles) {
			for (CacheFile file : newFiles) {
				if (file.getType() == 5) {
					// at most one file of type 5 is kept: drop the one already in the list
					Iterator<CacheFile> iterator = this.files.iterator();
					while (iterator.hasNext()) {
						CacheFile existing = iterator.next();
						if (existing.getType() == 5) {
							// Removing through the list rather than the iterator is followed at
							// once by break, so the iteration that would detect the change never
							// runs. Example: [photo, video(5)] plus a new video(5) becomes [photo,
							// newVideo].
							this.files.remove(existing);
							break;
						}
					}
				}
				this.files.add(file);
			}
			notifyDataSetChanged();
		}

		public void removeFile(int position) {
			this.files.remove(position);
			notifyDataSetChanged();
		}

		public List<CacheFile> getFiles() {
			// Returns the adapter's own list, not a copy; changes made through it reach the list
			// without notifyDataSetChanged.
			return this.files;
		}

		public void replaceFiles(List<CacheFile> newFiles) {
			this.files.clear();
			this.files.addAll(newFiles);
			notifyDataSetChanged();
		}

		public int getCount() {
			// The +1 is the add cell, so an empty list still yields a count of 1.
			return this.files.size() + 1;
		}

		public Object getItem(int position) {
			if (position < this.files.size()) {
				return this.files.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.log(TAG, new Object[] { "getView - pos: ", Integer.valueOf(position), " convertView: ", convertView, " count: ",
					Integer.valueOf(getCount()), " viewtype: ", Integer.valueOf(getItemViewType(position)) });
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_image_video_gallery_show_item, null);
					holder.image = ((LoadableImageView) convertView.findViewById(R.id.id_image_show));
					holder.deleteButton = ((ImageView) convertView.findViewById(R.id.id_image_delete));
					// Listeners are attached only when a cell is first inflated; recycled cells
					// keep the ones set then.
					holder.image.setOnClickListener(getItemClickListener());
					holder.deleteButton.setOnClickListener(getItemClickListener());
				} else {
					convertView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_image_video_gallery_add_item, null);
					holder.addButton = ((ImageView) convertView.findViewById(R.id.id_add_image));
					if (this.addIconRes != 0) {
						holder.addButton.setImageResource(this.addIconRes);
					}
					holder.addButton.setOnClickListener(getItemClickListener());
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Position tags are rewritten on every bind because a recycled cell can come back at a
			// different position, and onClick reads them.
			if (getItemViewType(position) == 0) {
				holder.image.setTag(R.id.indexPosition, Integer.valueOf(position));
				holder.deleteButton.setTag(R.id.position, Integer.valueOf(position));
				CacheFile file = this.files.get(position);
				// For type 5 entries the sub URI is shown when it is non-empty; otherwise, and for
				// every other type, the local path is loaded.
				if (file.getType() == 5) {
					if (!StringUtils.isEmpty(file.getSubUri())) {
						holder.image.load(file.getSubUri());
					} else {
						holder.image.load(file.localPath);
					}
				} else {
					holder.image.load(file.localPath);
				}
			}
			return convertView;
		}

		public int getItemViewType(int position) {
			if (position < this.files.size()) {
				return 0;
			}
			return 1;
		}

		/**
		 * Two view types keep an add cell from being recycled into a file position and the other
		 * way round, so the holder always has the fields its branch needs.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		public class ViewHolder {
			public LoadableImageView image;
			public ImageView addButton;
			public ImageView deleteButton;

			public ViewHolder() {

			}
		}
	}

}
