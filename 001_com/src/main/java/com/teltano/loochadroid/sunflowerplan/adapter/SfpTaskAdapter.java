/*
 * Lists tasks, each with an action button whose background, text colour and enabled state depend
 * on the user's level against the required level and on whether the task is finished. setTasks
 * replaces the list and refreshes it. setLevels only stores the two levels and triggers no
 * refresh, so rows reflect the levels only from the next bind. Every bound row tags its button,
 * placeholder and info views with its SFTask under R.id.id_task_id, and the holder passes clicks
 * on those views to the shared PlanClickListener, which can read the task back from the tag.
 */
package com.teltano.loochadroid.sunflowerplan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.base.PlanClickListener;
import com.teltano.loochadroid.ui.adapter.HeaderFooterAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class SfpTaskAdapter extends HeaderFooterAdapter {

    List<SFTask> tasks;
    /**
     * Both levels start at 0, so currentLevel < requiredLevel is false and rows use the
     * current-level style until setLevels stores other values.
     */
    int currentLevel;
    int requiredLevel;
    LayoutInflater inflater;
    PlanClickListener listener;

    public SfpTaskAdapter(Context context, PlanClickListener listener) {
        this.context = context;
        tasks = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setTasks(List<SFTask> list) {
        tasks.clear();
        if (list != null) {
            tasks.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh; rows show the new levels only after the next bind, for example after
     * setTasks.
     */
    public void setLevels(int currentLevel, int requiredLevel) {
        this.currentLevel = currentLevel;
        this.requiredLevel = requiredLevel;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sun_layout_gifts_item, parent, false);
        return new TaskViewHolder(view, listener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
            SFTask task = tasks.get(position);
            // Null entries are skipped, so their recycled holder keeps whatever the previous row
            // bound into it.
            if (task != null) {
                taskViewHolder.button.setText(task.button);
                // Below the required level, for example current 2 and required 3, every button is
                // disabled with the disabled colour whether or not the task is finished, and the
                // placeholder is hidden.
                if (currentLevel < requiredLevel) {
                    taskViewHolder.button.setBackgroundResource(R.drawable.sun_choujiang);
                    taskViewHolder.button.setEnabled(false);
                    taskViewHolder.button.setTextColor(context.getResources().getColor(R.color.sun_button_tequan_disable));
                    taskViewHolder.placeholder.setVisibility(View.GONE);
                } else {
                    taskViewHolder.button.setBackgroundResource(R.drawable.sun_choujiang_current_level);
                    // At or above the required level, a finished task disables its button and
                    // shows the placeholder, and an unfinished task enables the button with white
                    // text.
                    if (task.finished) {
                        taskViewHolder.button.setEnabled(false);
                        taskViewHolder.button.setTextColor(context.getResources().getColor(R.color.sun_button_tequan_disable));
                        taskViewHolder.placeholder.setVisibility(View.VISIBLE);
                    } else {
                        taskViewHolder.button.setEnabled(true);
                        taskViewHolder.button.setTextColor(Color.WHITE);
                        taskViewHolder.placeholder.setVisibility(View.GONE);
                    }
                }
                // An empty icon URL hides the view, but load is still called with that value.
                taskViewHolder.icon.setVisibility(TextUtils.isEmpty(task.icon) ? View.GONE : View.VISIBLE);
                taskViewHolder.icon.load(task.icon);
                taskViewHolder.name.setText(task.name);
                taskViewHolder.desc.setText(task.desc);
                // Tags are overwritten on each bind, so a recycled row's clicks carry its current
                // task.
                taskViewHolder.button.setTag(R.id.id_task_id, task);
                taskViewHolder.placeholder.setTag(R.id.id_task_id, task);
                taskViewHolder.info.setTag(R.id.id_task_id, task);
            }
        }
    }

    @Override
    public int getDataCount2() {
        return tasks.size();
    }

    /**
     * Uses one listener for all three clickable views; when the listener is null, clicks are
     * ignored. The placeholder and info views stay clickable even while the button is disabled.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Button button;
        public LoadableImageView icon;
        public TextView name;
        public TextView desc;
        public View placeholder;
        public View info;
        private PlanClickListener listener;

        public TaskViewHolder(View itemView, PlanClickListener listener) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.id_sun_btn);
            icon = (LoadableImageView) itemView.findViewById(R.id.id_sun_icon);
            name = (TextView) itemView.findViewById(R.id.id_sun_name);
            desc = (TextView) itemView.findViewById(R.id.id_sun_content);
            placeholder = itemView.findViewById(R.id.id_sun_btn_placeholder);
            info = itemView.findViewById(R.id.id_sun_info);
            this.listener = listener;
            button.setOnClickListener(this);
            placeholder.setOnClickListener(this);
            info.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
