/*
 * Horizontal strip of picked photos and videos that ends in an add cell, backed by a
 * GalleryPresenter. The inner adapter holds the CacheFile list, and its cells send clicks to this
 * view's onClick. onClick either deletes an entry by its tagged position or, for the add cell,
 * hides the keyboard and asks the presenter to pick, based on the photo and video flags. New files
 * arrive through addFiles, and setFull removes or restores the add cell.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.FacePresenter;
import com.teltano.mvp.presenter.content.GalleryPresenter;
import com.teltano.mvp.view.GalleryView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoVideoGalleryPickerView extends BaseLayout<FacePresenter<Context,GalleryView>> implements View.OnClickListener,GalleryView{
	PhotoGalleryAdapter adapter;
	HorizontalListView listView;
	private int addImageRes;
	private Context context;
	private InputMethodManager inputMethodManager;
    /**
     * Set when the add cell is tapped; it is public and is not cleared in this class.
     */
    public boolean addClicked = false;
    private boolean videoEnabled = true;
    private boolean photoEnabled = true;
    private boolean noCameraPhoto = false;
	public PhotoVideoGalleryPickerView(Context context) {
		super(context);
		initView(context, null);
	}

	public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		// Defaults of 9 and Integer.MAX_VALUE apply when there are no attrs or an attribute is
		// absent. Note that limit_count goes to setMaxPickCount and max_count to setSelectLimit.
		int limitCount = 9;
        int maxCount = Integer.MAX_VALUE;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.PhotoVideoGalleryPickerView);
			addImageRes = a.getResourceId(R.styleable.PhotoVideoGalleryPickerView_add_img, 0);
            limitCount = a.getInt(R.styleable.PhotoVideoGalleryPickerView_limit_count, 9);
            maxCount = a.getInt(R.styleable.PhotoVideoGalleryPickerView_max_count,Integer.MAX_VALUE);
			a.recycle();
		}
		LayoutInflater.from(context).inflate(R.layout.layout_photo_gallery_picker, this);
		listView = (HorizontalListView) findViewById(R.id.list);
		// addImageRes stays 0 without an add_img attribute, and the add cell then keeps its
		// layout's own image.
		adapter = new PhotoGalleryAdapter(addImageRes);
		listView.setAdapter(adapter);
		adapter.setClickListener(this);
        GalleryPresenter facePresenter =new GalleryPresenter();
        facePresenter.setMaxPickCount(limitCount);
        facePresenter.setSelectLimit(maxCount);
        setPresenter(facePresenter);
		inputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Override
	public void setAnimationEmojiEnabled(boolean enabled) {
	}

    @Override
    public void addFiles(List<CacheFile> files) {
        this.adapter.addFiles(files);
        // Selecting the last cell is posted 30 ms later instead of done at once, so the list first
        // handles the data change. While the add cell is shown, that last cell is the add button.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount()-1);
            }
        },30);
    }

	public void removeFile(int index) {
		this.adapter.removeFile(index);
		// Every removal also calls cancelAction on the presenter.
		this.getPresenter().cancelAction();
	}

	@Override
	public List<CacheFile> getFiles

    () {
		return this.adapter.getFiles();
	}
	public void setFiles(List<CacheFile> files){
		this.adapter.setFiles(files);
	}
	public class PhotoGalleryAdapter extends BaseAdapter {
		private final String TAG = PhotoGalleryAdapter.class.getSimpleName();
		private List<CacheFile> files = new ArrayList<CacheFile>();
        /**
         * The listener is held only through a SoftReference, so getClickListener may return null
         * and cells then get no click listener.
         */
        private SoftReference<OnClickListener> listenerRef;
        private int addImageResId=0;

        public PhotoGalleryAdapter(int addImageResId){
            this.addImageResId = addImageResId;
        }
        public void setClickListener(OnClickListener listener){
            this.listenerRef = new SoftReference<OnClickListener>(listener);
        }

        private OnClickListener getClickListener(){
            return this.listenerRef!=null?this.listenerRef.get():null;
        }
		public void addFiles(List<CacheFile> files){
            for(CacheFile file:files){
                // only one file of type 5 is kept: an earlier one is replaced
                if(file.getType()== 5){
                    // E.g. [A(5), B] plus C(5) gives [B, C]. The loop breaks straight after the
                    // remove, so the for-each never steps on the changed list.
                    for(CacheFile file_:this.files){
                        if(file_.getType()==5){
                            this.files.remove(file_);
                            break;
                        }
                    }
                }
                this.files.add(file);
            }
            notifyDataSetChanged();
        }

        public void removeFile(int index){
            // index must be a valid file position, or List.remove throws
            // IndexOutOfBoundsException.
            this.files.remove(index);
            notifyDataSetChanged();
        }

		public List<CacheFile> getFiles(){
			// Returns the adapter's own list rather than a copy, so callers see and can change the
			// live contents.
			return this.files;
		}

		public void setFiles(List<CacheFile> files){
			// Copies the entries into the existing list, so later changes to the caller's list do
			// not show here; a null argument throws in addAll.
			this.files.clear();
			this.files.addAll(files);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Adds one slot for the add cell unless the outer view's full flag is set. E.g. 3
			// files, not full, gives 4 cells, with the add cell at position 3.
			return full?files.size():files.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Null marks the add cell position, which lets callers tell it apart from a file.
			return position < files.size() ? files.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryItemHolder holder = null;
			if (convertView == null) {
				holder = new GalleryItemHolder();
				// The holder is built once per inflated cell and stored as its tag; only the
				// fields for that cell's type are filled.
				if (getItemViewType(position) == 0) {
					convertView = LayoutInflater.from(LoochaApplication.getInstance()).inflate(R.layout.layout_image_video_gallery_show_item, null);
					holder.image = (LoadableImageView) convertView.findViewById(R.id.id_image_show);
					holder.deleteButton = (ImageView) convertView.findViewById(R.id.id_image_delete);
                    holder.image.setOnClickListener(getClickListener());
                    holder.deleteButton.setOnClickListener(getClickListener());
				} else {
					convertView = LayoutInflater.from(LoochaApplication.getInstance()).inflate(R.layout.layout_image_video_gallery_add_item, null);
					holder.addButton = (ImageView) convertView.findViewById(R.id.id_add_image);
                    if(addImageResId!=0) {
                        holder.addButton.setImageResource(addImageResId);
                    }
                    holder.addButton.setOnClickListener(getClickListener());
				}
				convertView.setTag(holder);
			} else {
				holder = (GalleryItemHolder) convertView.getTag();
			}
			if (getItemViewType(position) == 0) {
				// Positions are stored as tags on the click targets and reset on every bind,
				// because cells are reused. onClick reads the delete button's R.id.position tag.
				holder.image.setTag(R.id.indexPosition, position);
				holder.deleteButton.setTag(R.id.position, position);
				CacheFile file = files.get(position);
                // Type 5 files show their sub URI when it is not blank and fall back to localPath;
                // every other file loads localPath.
                if(file.getType()== 5){
					if(!CommonTextUtils.isBlank(file.getSubUri())) {
						holder.image.load(file.getSubUri());
					}else{
						holder.image.load(file.localPath);
					}
                }else {
					holder.image.load(file.localPath);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return position < files.size() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public class GalleryItemHolder {
			public LoadableImageView image;
			public ImageView deleteButton;
			public ImageView addButton;
		}
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_image_delete) {
			// This tag holds the index the cell was bound to; getItem returns null for the add
			// cell's index, which the check below skips.
			int indexToDelete = (Integer) view.getTag(R.id.position);
			CacheFile faceItem = (CacheFile) adapter.getItem(indexToDelete);
			if (faceItem != null) {
                removeFile(indexToDelete);
			}
		} else if (view.getId() == R.id.id_add_image) {
            addClicked = true;
			// The keyboard is hidden only when the context is an Activity, because the window
			// token comes from its decor view.
			if(context instanceof Activity) {
				inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
			}
			// Both enabled asks the presenter to refresh, photos only opens the picker, and videos
			// only picks a video. With both disabled, the tap only sets addClicked and hides the
			// keyboard.
			if(photoEnabled && videoEnabled) {
				this.getPresenter().refreshView();
			} else if(photoEnabled) {
                if(noCameraPhoto){
                    this.getPresenter().showPicker();
                }else{
                    this.getPresenter().showPicker();
                }
            } else if(videoEnabled) {
				this.getPresenter().pickVideo();
			}
		}
	}

    public void setPhotoEnabled(boolean photoEnabled) {
        this.photoEnabled = photoEnabled;
    }

    public void setNoCameraPhoto(boolean noCamera){
        this.noCameraPhoto = noCamera;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * Read by the adapter's getCount to drop the add cell.
     */
    public boolean full=false;

	@Override
    public void setFull(boolean full){
        this.full = full;
        // Rebinding the list makes the add cell appear or vanish at once.
        this.adapter.notifyDataSetChanged();
    }
	@Override
	public void setAnonymousEnabled(boolean enabled) {
	}

	@Override
	public boolean isAnonymous() {
		return false;
	}

	public void setMultimediaEnabled(boolean enabled) {
	}
}
