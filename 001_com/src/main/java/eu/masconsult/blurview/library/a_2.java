package eu.masconsult.blurview.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltano.loochadroid.c.NameCount;

import java.util.List;

/**
 * Popup menu under an anchor view: one row a NameCount (label, icon resource in count). Each row
 * carries its label as the tag id_text_tab_item, which the caller's listener reads back; a tap
 * closes the menu.
 */
public class a_2 {

    public static PopupWindow a(Context context, View anchor, final List<NameCount> items, final AdapterView.OnItemClickListener listener) {
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                NameCount item = items.get(position);
                row.setText(item.name);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                row.setCompoundDrawablePadding(padding);
                row.setCompoundDrawablesWithIntrinsicBounds(item.count, 0, 0, 0);
                row.setTag(com.teltano.loochadroid.vr.R.id.id_text_tab_item, item.name);
                return row;
            }
        });
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.showAsDropDown(anchor);
        return popup;
    }
}
