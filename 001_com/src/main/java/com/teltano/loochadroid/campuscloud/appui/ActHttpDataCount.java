/*
 * Shows per-URL network traffic collected by DataCountInterceptor as a list of response records,
 * each with URL, formatted size and count, under a header with the total bytes. Tapping a row
 * opens the URL in the gallery when its extension looks like an image. Otherwise it pretty-prints
 * the record's tag as JSON into a scrollable text pane and copies the raw tag to the clipboard.
 * The back icon only hides that pane again. The adapter writes straight into the activity's
 * containerView and scrollView, so it must be built with this activity as its context.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.picasso.DataCountInterceptor;
import com.teltano.loochadroid.picasso.ResponseRecord;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActHttpDataCount extends ActSlidingBase implements View.OnClickListener {

    private ListView listView;
    private TextView countView;
    private TextView containerView;
    private ScrollView scrollView;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_http_data_count);
        listView = (ListView) findViewById(R.id.id_list);
        // The records are copied into a list once here, so responses counted after the screen
        // opens do not appear until it is recreated. With no records no adapter is set and the
        // list stays empty.
        Collection<ResponseRecord> values = DataCountInterceptor.responses.values();
        if (values.size() > 0) {
            ArrayList<ResponseRecord> records = new ArrayList<>(values);
            HttpDataAdapter adapter = new HttpDataAdapter(this, records);
            listView.setAdapter(adapter);
        }
        countView = (TextView) findViewById(R.id.id_count);
        // The total uses the same formatSize scale as the rows, after a fixed label.
        countView.setText("总共消耗流量:" + formatSize(DataCountInterceptor.totalBytes));
        containerView = (TextView) findViewById(R.id.id_container);
        scrollView = (ScrollView) findViewById(R.id.id_scroll_view);
        backButton = (ImageView) findViewById(R.id.id_back);
        backButton.setOnClickListener(this);

    }

    /**
     * Picks the unit by thresholds of 1024: 1023 gives "1023 B", 1536 gives "1.5 K", 2621440 gives
     * "2.5 M". K and M use float division with no rounding, so a size like 1100 prints with as
     * many decimals as the float's string form carries.
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return bytes / 1024f + " K";
        } else {
            return bytes / 1024f / 1024f + " M";
        }
    }

    /**
     * Caches the three row TextViews so recycled rows skip findViewById.
     */
    static class ItemViewHolder {
        TextView titleView;
        TextView timeView;
        TextView sizeView;
    }

    /**
     * Binds ResponseRecord rows and handles row clicks itself. One pretty-printing Gson and one
     * JsonParser are reused for every click.
     */
    static class HttpDataAdapter extends BaseAdapter implements View.OnClickListener {
        List<ResponseRecord> items;
        Context context;
        ClipboardManager clipboardManager;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jsonParser = new JsonParser();
        /**
         * A single-element list that is reused for every gallery launch and cleared before each
         * one.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();

        public HttpDataAdapter(Context context, List<ResponseRecord> items) {
            this.items = items;
            this.context = context;
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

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
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                // Only a freshly inflated row gets the holder and the click listener. Recycled
                // rows keep both from their first binding.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_http_data, null);
                viewHolder = new ItemViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_title);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.id_size);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(this);
            }else{
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            ResponseRecord item = items.get(position);
            if(item != null){
                viewHolder.titleView.setText(item.url);
                viewHolder.sizeView.setText(formatSize(item.bytes));
                viewHolder.timeView.setText(String.valueOf(item.count));

                // The record goes under its own tag key so it does not overwrite the holder stored
                // with setTag. onClick reads it back from the same key.
                convertView.setTag(R.id.id_item , item);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            ResponseRecord responseRecord = (ResponseRecord) v.getTag(R.id.id_item);
            if(responseRecord != null){
                String extension = null;
                try {
                    // Takes the text from the last dot before any query, so ".../a/b.png?w=1"
                    // yields ".png". If there is no dot, lastIndexOf returns -1 and substring
                    // throws. The empty catch swallows that, and extension stays null.
                    int queryIndex = responseRecord.url.indexOf("?");
                    String strippedUrl = queryIndex >= 0 ? responseRecord.url.substring(0 , queryIndex) : responseRecord.url;
                    extension = strippedUrl.substring(strippedUrl.lastIndexOf("."));
                } catch (Exception e) {

                }

                // These are substring matches, not exact ones, so ".jpg" and ".png" qualify, and
                // so does any extension containing "_s".
                if(extension != null && (extension.toLowerCase().contains("jpg") || extension.toLowerCase().contains("png")
                        || extension.toLowerCase().contains("gif") || extension.toLowerCase().contains("_s")
                        || extension.toLowerCase().contains("jpeg"))){
                    imageUrls.clear();
                    imageUrls.add(responseRecord.url);
                    GalleryLauncher.startGallery(LoochaApplication.getInstance() , null , null , imageUrls , 0 , 0 , true);
                }else if(extension == null || (!extension.toLowerCase().contains("jpg") && !extension.toLowerCase().contains("mp4") && !extension.toLowerCase().contains("3gp"))){
                    if(!TextUtils.isEmpty(responseRecord.tag)){
                        // The tag is parsed and re-serialised with pretty printing for display,
                        // while the clipboard gets the original unformatted tag.
                        JsonElement urlElement = jsonParser.parse(responseRecord.tag);
                        String json = gson.toJson(urlElement);
                        ((ActHttpDataCount) context).scrollView.setVisibility(View.VISIBLE);
                        ((ActHttpDataCount) context).containerView.setText(json);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null ,responseRecord.tag));
                    }
                }
            }
        }
    }

    /**
     * Only the back icon is registered with this listener. It hides the JSON pane opened by a row
     * click and leaves the list as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back:
                scrollView.setVisibility(View.GONE);
                break;

        }
    }
}
