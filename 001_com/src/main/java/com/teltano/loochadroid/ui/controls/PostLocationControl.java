/*
 * A compound view for tracking a parcel. The user opens a list of carriers, picks one, types a
 * number and presses search, and a background task asks LocationProcessor for the tracking
 * entries. The entries then fill a result list, or a message is shown in their place. initViews
 * must be called before any other use, because the constructors inflate nothing and every view
 * field stays null until then. The item listener sets selectedCompany and onClick reads it. The
 * loading dialog is created by the task's onPreExecute and dismissed by showResult.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.PostLocation;
import com.teltano.loochadroid.model.server.PostLocations;
import com.teltano.loochadroid.provider.processor.requests.LocationProcessor;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PostLocationControl extends RelativeLayout implements View.OnClickListener{
    private TextView companyText;
    private ListView companyList;
    private EditText numberInput;
    private Button searchButton;

    private TextView infoText;
    private View listHead;
    private ListView resultList;
    private PostLocationListAdapter resultAdapter;
    
    /**
     * One row per carrier: [0] is the display name shown in the lists and [1] is the code sent
     * with the query. It is filled once in initViews.
     */
    private String companyNames[][];
    /**
     * Drawable ids indexed by the same position as companyNames; the carrier list and its item
     * listener both read it by list position.
     */
    private int companyIcons[];
    /**
     * -1 means no carrier has been picked, so search stops with a toast until the item listener
     * stores a position.
     */
    private int selectedCompany = -1;
    /**
     * Created lazily by getCustomProgressDialog and kept for reuse, so every query shows and
     * dismisses the same dialog.
     */
    private LoadingDialog progressDialog;
    
    public PostLocationControl(Context context) {
        super(context);
    }

    public PostLocationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostLocationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The layout is inflated with this view as the attached root, so its children become children
     * of this control and findViewById below searches them.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_location, this, true);

        companyText = (TextView) findViewById(R.id.id_post_location_company);
        companyList = (ListView) findViewById(R.id.id_post_location_company_list);
        numberInput = (EditText) findViewById(R.id.id_post_location_number);
        searchButton = (Button) findViewById(R.id.id_post_location_search);

        infoText = (TextView) findViewById(R.id.id_post_location_info);
        listHead = findViewById(R.id.id_post_location_list_head);
        resultList = (ListView) findViewById(R.id.id_post_location_list);
        resultAdapter = new PostLocationListAdapter(getContext());
        
        companyIcons = new int[] { R.drawable.icon_kuaidi_ems, R.drawable.icon_kuaidi_st, R.drawable.icon_kuaidi_sf,
                R.drawable.icon_kuaidi_yt, R.drawable.icon_kuaidi_yd, R.drawable.icon_kuaidi_zt, R.drawable.icon_kuaidi_ht };
        // each entry is "name/code"
        String companys[] = getContext().getResources().getStringArray(R.array.post_company);
        // Each entry must contain a slash, or s[1] below throws; for example "Name/CODE" gives
        // companyNames[i] = {"Name", "CODE"}, and any text after a second slash is dropped.
        int count = companys.length;
        companyNames = new String[count][2];
        for(int i = 0; i < count; i++) {
            String s[] = companys[i].split("/");
            companyNames[i][0] = s[0];
            companyNames[i][1] = s[1];
        }
        companyList.setAdapter(new CompanyListAdapter());
        resultList.setAdapter(resultAdapter);
        
        companyText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes companyNames and companyIcons alike; picking a carrier also
                // closes the list.
                selectedCompany = position;
                companyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(companyIcons[position]), null, null, null);
                companyText.setText(companyNames[position][0]);
                companyList.setVisibility(GONE);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Tapping the carrier label opens or closes the carrier list.
        if(v.getId() == R.id.id_post_location_company) {
            if(companyList.getVisibility() == View.VISIBLE) {
                companyList.setVisibility(GONE);
            } else {
                companyList.setVisibility(VISIBLE);
            }
        } else if(v.getId() == R.id.id_post_location_search) {
            if(selectedCompany == -1) {
                Toast.makeText(getContext(), R.string.please_select_kuai_company, Toast.LENGTH_SHORT).show();
                return;
            }
            String number = numberInput.getText().toString();
            if(StringUtil.isEmpty(number)) {
                Toast.makeText(getContext(), R.string.please_input_kuai_order, Toast.LENGTH_SHORT).show();
                return;
            }
            // Old results are hidden while the query runs; showResult shows the list again only if
            // the new data is not empty.
            resultList.setVisibility(GONE);
            // The code comes first and the number second, matching params[0] and params[1] in
            // queryLocations.
            new LocationQueryTask().execute(new String[]{companyNames[selectedCompany][1], number});
        }
    }
    
    private LoadingDialog getCustomProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(R.string.str_searching));
        }
        return progressDialog;
    }
    
    /**
     * The AsyncTask is raw, so execute takes Object..., and the String[] passed in becomes that
     * array itself; this is why doInBackground can cast params back to String[].
     */
    private class LocationQueryTask extends AsyncTask {
        @Override
        protected PostLocations doInBackground(Object... params) {
            return queryLocations((String[]) params);
        }

        @Override
        protected void onPostExecute(Object locations) {
            showResult((PostLocations) locations);
        }
        
        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, so the spinner is up for the whole
            // query.
            getCustomProgressDialog().show();
        }
        
        /**
         * Any exception is printed and swallowed and null is returned, which showResult reports as
         * a network error.
         */
        protected PostLocations queryLocations(String... params) {
            PostLocations locations = null;
            try {
                locations = LocationProcessor.getInstance().queryPostLocations(params[0], params[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return locations;
        }
        
        protected void showResult(PostLocations locations) {
            // The dialog is dismissed on every outcome, before the result is checked.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(locations != null) {
                if(locations.getData() != null && !locations.getData().isEmpty()) {
                    listHead.setVisibility(VISIBLE);
                    resultList.setVisibility(VISIBLE);
                    infoText.setVisibility(GONE);
                    resultAdapter.setLocations(locations.getData());
                } else {
                    listHead.setVisibility(GONE);
                    resultList.setVisibility(GONE);
                    infoText.setVisibility(VISIBLE);
                    // The kuaidi_error text is removed and kuaidi_error_msg is replaced with
                    // kuaidi_not_exist before the server message is shown; the adapter is emptied
                    // as well.
                    String msg = locations.getMessage().replace(getResources().getString(R.string.kuaidi_error), "")
                            .replace(getResources().getString(R.string.kuaidi_error_msg),
                                    getResources().getString(R.string.kuaidi_not_exist));
                    infoText.setText(msg);
                    resultAdapter.setLocations(null);
                }
            } else {
                // Null comes only from a failed query, and then the views stay as they were before
                // the search.
                Toast.makeText(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
            }            
        }
    }
    
    /**
     * Keeps its own list that setLocations fills, so changes to the caller's list don't reach the
     * adapter.
     */
    private static class PostLocationListAdapter extends BaseAdapter {
        private Context context;
        private List<PostLocation> locations;
        
        public PostLocationListAdapter(Context context) {
            this.context = context;
            this.locations = new ArrayList<PostLocation>();
        }
        
        /**
         * The caller's entries are copied into the internal list; null just empties it.
         */
        public void setLocations(List<PostLocation> locations) {
            this.locations.clear();
            if(locations != null) {
                this.locations.addAll(locations);
            }
            notifyDataSetChanged();
        }
        
        // three extra blank rows after the data
        @Override
        public int getCount() {
            return locations.size() + 3;
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Row views are reused: a new row stores its two TextViews in a holder tag, and a
            // recycled row reads them back.
            if(convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_post_location_item, null);
                holder = new ItemHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.id_post_item_time);
                holder.contextView = (TextView) convertView.findViewById(R.id.id_post_item_context);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Rows past the data get blank text; for example 2 entries give a count of 5, and
            // positions 2 to 4 are blank.
            if(position < locations.size()) {
                PostLocation location = locations.get(position);
                holder.timeView.setText(location.getTime());
                holder.contextView.setText(location.getContext());
            } else {
                holder.timeView.setText("");
                holder.contextView.setText("");
            }
            return convertView;
        }
        
        static class ItemHolder {
            TextView timeView;
            TextView contextView;
        }
        
    }
    
    /**
     * Not static, so it reads the outer control's companyNames and companyIcons.
     */
    private class CompanyListAdapter extends BaseAdapter {
        public CompanyListAdapter() {
            super();
        }
        
        @Override
        public int getCount() {
            return companyNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the two-element {name, code} row.
            return companyNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_post_company_item, null);
            }
            // The item layout's root must be a TextView, because the view is cast here.
            TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(companyIcons[position]), null, null, null);
            textView.setText(companyNames[position][0]);
            return view;
        }
        
    }
}
