/*
 * Activity for picking images or videos from device folders, showing a directory list and a grid
 * of media from the chosen directory. Widgets are built here and choices are delegated to an
 * ImageBrowserPresenterImpl. Through the ImageBrowserView methods the presenter fills the
 * directory list, swaps the grid cursor, changes select mode and reads the selection. The confirm
 * button's tag holds the current selected count: updateSelectedCount writes it, and a click reads
 * it to choose between a warning toast and confirmSelection.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.content.Context;
import android.database.Cursor;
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

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.ImageBrowserPresenter;
import com.teltano.loochadroid.photoedit.presenter.impl.ImageBrowserPresenterImpl;
import com.teltano.loochadroid.photoedit.view.ImageBrowserView;
import com.teltano.loochadroid.ui.adapter.AdapterImageBrowser;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActLoochaImageBrowser extends
		ActFragmentBase<ImageBrowserPresenter<ImageBrowserView>> implements
		View.OnClickListener, ImageBrowserView {

	private View backButton;
	private TextView confirmButton;
	private TextView countText;
	private View controlView;

	public ListView listView;
	public GridView gridView;
	public AdapterImageBrowser imageAdapter;
	public ImageDirectoryAdapter directoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_browser);
		// The content view must be set before initViews finds widgets by id. The presenter is set
		// first so it is in place before any listener registered there can fire.
		setPresenter(new ImageBrowserPresenterImpl());
		initViews();
	}

	@Override
	protected int getThemeStyle() {
		return android.R.style.Theme_NoTitleBar_Fullscreen;
	}

	private void initViews() {
		backButton = findViewById(R.id.id_browser_back);
		countText = (TextView) findViewById(R.id.id_browser_count);
		confirmButton = (TextView) findViewById(R.id.id_browser_confirm);
		controlView = findViewById(R.id.id_browser_control);

		listView = (ListView) findViewById(R.id.id_image_list);
		directoryAdapter = new ImageDirectoryAdapter(this);
		listView.setAdapter(directoryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the row that is already selected does nothing. Row 0 passes a null
				// File, because it is the extra "newest" entry.
				if (getPresenter().getSelectedDirectoryIndex() != position) {
					getPresenter().selectDirectory(getFileAt(position), position);
				}
			}
		});

		gridView = (GridView) findViewById(R.id.id_image_grid);
		imageAdapter = new AdapterImageBrowser(this);
		imageAdapter.setControlView(controlView);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's holder comes from its tag, and rows without one are ignored. The
				// presenter is told whether the item's select marker is showing, along with the
				// position.
				AdapterImageBrowser.ImageItemHolder holder = (AdapterImageBrowser.ImageItemHolder) view.getTag();
				if (holder != null) {
					getPresenter().onImageClick(
							holder.selectView.getVisibility() == View.VISIBLE,
							position);
				}
			}
		});

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The adapter reports count changes so that the counter text and the confirm button's tag
		// stay in step.
		imageAdapter
				.setOnImageSelectListener(new AdapterImageBrowser.OnImageSelectListener() {
					@Override
					public void onImageSelected(int count) {
						updateSelectedCount(count);
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_browser_back) {
			finish();
		} else if (v.getId() == R.id.id_browser_confirm) {
			// The tag is the count last stored by updateSelectedCount; zero or less shows the
			// "unselected" toast instead of confirming.
			int tag = (Integer) v.getTag();
			if (tag <= 0) {
				ApplicationUtil.showToast(AppContext.getInstance().getString(
						R.string.image_unselect), Toast.LENGTH_SHORT, 1);
			} else {
				getPresenter().confirmSelection();
			}
		}
	}

	@Override
	public void onSelectionChanged(int selectMode, boolean hasImagesSelected) {
		// Select mode 1 hides the confirm button and counter. Any other mode resets the count to
		// 0, which also resets the confirm tag. In both cases the adapter then receives the mode
		// and selection flag.
		if (selectMode == 1) {
			confirmButton.setVisibility(View.GONE);
			countText.setVisibility(View.GONE);
		} else {
			updateSelectedCount(0);
		}
		imageAdapter.setSelectMode(selectMode);
		imageAdapter.setHasImagesSelected(hasImagesSelected);
	}

	public void updateSelectedCount(int count) {
		// Counts of zero or less display as 0, but the tag keeps the raw value. For example, -1
		// shows "0", stores -1 and is still rejected by onClick.
		if (count > 0) {
			countText.setText(getString(R.string.image_selected_count,
					String.valueOf(count)));
		} else {
			countText.setText(getString(R.string.image_selected_count,
					String.valueOf(0)));
		}
		confirmButton.setTag(count);
	}

	@Override
	public void setDirectories(List<File> directories) {
		// Clearing first replaces the list instead of appending to it. The extra row 0 is
		// unaffected because it comes from getCount, not from the stored items.
		directoryAdapter.clear();
		directoryAdapter.addAll(directories);
	}

	public File getFileAt(int position) {
		return directoryAdapter.getFileAt(position);
	}

	@Override
	public void loadCursor(Cursor cursor) {
		imageAdapter.setCursor(cursor);
		// The directory list is also redrawn so its counts and highlight refresh, and the grid
		// scrolls back to its first item for the new cursor.
		directoryAdapter.notifyDataSetChanged();
		gridView.smoothScrollToPosition(0);
	}

	@Override
	public boolean isItemChecked(int position) {
		return imageAdapter.isItemChecked(position);
	}

	@Override
	public ArrayList<Uri> getSelectedUris() {
		return imageAdapter.getSelectedUris();
	}

	/**
	 * Directory list with one extra leading row: position 0 is the "newest" entry with no File,
	 * and position n shows stored directory n-1. For example, with 3 directories getCount is 4 and
	 * position 2 maps to directory index 1.
	 */
	public class ImageDirectoryAdapter extends ArrayAdapter {

		public ImageDirectoryAdapter(Context context) {
			super(context, R.layout.list_item_directory,
					R.id.id_directory_name);
		}

		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		public File getFileAt(int position) {
			return position == 0 ? null : (File) super.getItem(position - 1);
		}

		@Override
		public Object getItem(int position) {
			// getItem goes through getFileAt so ArrayAdapter sees the same one-row offset;
			// position 0 yields null.
			return getFileAt(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_directory, null);
			}
			View selectView = convertView.findViewById(R.id.id_directory_select);
			TextView nameView = (TextView) convertView.findViewById(R.id.id_directory_name);
			TextView countView = (TextView) convertView
					.findViewById(R.id.id_directory_count);

			// Row 0's label depends on the presenter's media type (1 gives the videos string,
			// anything else the images string); the other rows show the folder name.
			String directoryName = position == 0 ? ActLoochaImageBrowser.this
					.getResources().getString(
							getPresenter().getMediaType() == 1 ? R.string.str_videos_newest
									: R.string.str_images_newest)
					: getFileAt(position).getName();
			// The count comes from the presenter, given the row's File (null for row 0) and its
			// position.
			int count = getPresenter().getFileCount(ActLoochaImageBrowser.this.getFileAt(position), position);

			nameView.setText(directoryName);
			countView.setText("(" + count + ")");

			// Each branch sets all four colours or backgrounds, because a recycled row may still
			// carry the other state.
			if (position == getPresenter().getSelectedDirectoryIndex()) {
				selectView.setBackgroundColor(ActLoochaImageBrowser.this
						.getResources().getColor(R.color.select_green));
				nameView.setTextColor(ActLoochaImageBrowser.this.getResources()
						.getColor(R.color.select_green));
				countView.setTextColor(ActLoochaImageBrowser.this
						.getResources().getColor(R.color.select_green));
				convertView
						.setBackgroundColor(ActLoochaImageBrowser.this
								.getResources().getColor(R.color.select_gray));
			} else {
				selectView
						.setBackgroundColor(ActLoochaImageBrowser.this
								.getResources().getColor(
										R.color.transparent_background));
				nameView.setTextColor(ActLoochaImageBrowser.this.getResources()
						.getColor(R.color.list_text));
				countView.setTextColor(ActLoochaImageBrowser.this.getResources()
						.getColor(R.color.list_text));
				convertView.setBackgroundResource(R.drawable.bg_pe_list);
			}

			return convertView;
		}
	}
}
