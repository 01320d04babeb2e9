package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.List;

/**
 * A campus activity's area, as the home page's poster opens it with its "_activities_info": a row
 * of up to four items, which the kind of area fills in setupItems and handles in onItemClick, the
 * area's share line, and the activity's class group, read from the server.
 */
public abstract class ActCampusYoung extends ActSlidingBase {

	protected List<Integer> itemLabelIds;
	protected ImageView[] itemIcons;
	protected TextView[] itemLabels;
	protected View divider;
	protected TextView shareText;
	/** The activity's group; null until the server has answered. */
	protected Group classGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_campus_young);
		final CampusActivityItem item = (CampusActivityItem) getIntent().getSerializableExtra("_activities_info");
		if (item != null) {
			setTitleText(item.getTitle());
		}
		itemIcons = new ImageView[]{(ImageView) findViewById(R.id.id_campus_young_item_icon_1),
				(ImageView) findViewById(R.id.id_campus_young_item_icon_2),
				(ImageView) findViewById(R.id.id_campus_young_item_icon_3),
				(ImageView) findViewById(R.id.id_campus_young_item_icon_4)};
		itemLabels = new TextView[]{(TextView) findViewById(R.id.id_campus_young_item_label_1),
				(TextView) findViewById(R.id.id_campus_young_item_label_2),
				(TextView) findViewById(R.id.id_campus_young_item_label_3),
				(TextView) findViewById(R.id.id_campus_young_item_label_4)};
		for (int i = 0; i < itemIcons.length; i++) {
			final int position = i;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}
			};
			itemIcons[i].setOnClickListener(listener);
			itemLabels[i].setOnClickListener(listener);
		}
		divider = findViewById(R.id.id_campus_young_divider);
		shareText = (TextView) findViewById(R.id.id_campus_young_share);
		setupItems();
		bindShareText();
		if (item != null) {
			ThreadPool.getNormalInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						final CacheGroup group = ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(item.groupId);
						if (group != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									classGroup = group.getGroup();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void bindShareText() {
		shareText.setVisibility(View.VISIBLE);
	}

	protected abstract int getShareTextResId();

	protected abstract void setupItems();

	protected abstract void onItemClick(int position);
}
