package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

/**
 * A row of a weekly rank: the place, an avatar, a name, a line under it and the count the rank is
 * ordered by. Subclasses read these from their cursor's rows.
 */
public abstract class RankAdapterBase extends LoadContentAdapter {

    public RankAdapterBase(Context context) {
        super(context, R.layout.layout_user_rank_item);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.id_rank_level)).setText(String.valueOf(cursor.getPosition() + 1));
        bindRank(view, cursor, (LoadableImageView) view.findViewById(R.id.id_avatar), (TextView) view.findViewById(R.id.id_name),
                (TextView) view.findViewById(R.id.id_info), (TextView) view.findViewById(R.id.id_count));
    }

    protected abstract void bindRank(View row, Cursor cursor, LoadableImageView avatar, TextView name, TextView info, TextView count);
}
