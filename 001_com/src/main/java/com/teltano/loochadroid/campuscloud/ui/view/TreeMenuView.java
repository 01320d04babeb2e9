/*
 * Shows a two-level picker with a province list and a city list, both inflated from one layout and
 * each fed by its own inner adapter. Each adapter turns row taps into OnTreeSelectListener
 * callbacks. A real province or city goes to onItemSelected, and a "no limit" row goes to
 * onSpecialSelected with 1 for provinces or 2 for cities. The province adapter also records
 * selectedProvince and hides the city column when its "no limit" row is tapped, and setCities
 * shows that column again.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;

import java.util.ArrayList;
import java.util.List;

public class TreeMenuView extends RelativeLayout {


    ListView provinceList;

    ListView cityList;

    ProvinceAdapter provinceAdapter;

    CityAdapter cityAdapter;

    /**
     * Set only by ProvinceAdapter.onClick. It is null before any tap and again after the province
     * "no limit" row is tapped.
     */
    Province selectedProvince;

    /**
     * Until this is set, both adapters ignore taps entirely, so the highlighted row does not move
     * either.
     */
    private OnTreeSelectListener treeSelectListener;

    public void setTreeSelectListener(OnTreeSelectListener listener) {
        treeSelectListener = listener;
    }

    public interface OnTreeSelectListener {

        void onItemSelected(Object item);

        void onSpecialSelected(int type);

    }

    public TreeMenuView(Context context) {
        super(context);

        initView(context);
    }

    public TreeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Delegates to the two-argument constructor, so defStyle is never passed to RelativeLayout;
     * initView still runs exactly once.
     */
    public TreeMenuView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);

    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view, which
     * lets findViewById on this find both lists. Every public method dereferences the lists or
     * adapters created here.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_tree_menu, this, true);

        provinceList = (ListView) findViewById(R.id.list);

        cityList = (ListView) findViewById(R.id.id_list);

        provinceAdapter = new ProvinceAdapter(context);

        cityAdapter = new CityAdapter(context);

        provinceList.setAdapter(provinceAdapter);

        cityList.setAdapter(cityAdapter);
    }

    /**
     * When load50 is true the list is appended to what is shown; when it is false the list
     * replaces it.
     */
    public void setProvinces(List<Province> list, boolean load50) {
        provinceAdapter.setProvinces(list, load50);
    }

    public void setCities(List<City> list, boolean load50) {
        cityList.setVisibility(View.VISIBLE);
        cityAdapter.setCities(list, load50);
    }

    public Province getSelectProvince() {
        return selectedProvince;
    }

    public void setShowSubNone(boolean flag) {

        cityAdapter.setShowSubNone(flag);
    }

    public void setCityListVisible(boolean visiable) {
        // INVISIBLE keeps the hidden column's space in the layout, unlike GONE.
        cityList.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Row n shows provinces.get(n - 1). For example, with provinces [A, B] there are 3 rows, and
     * tapping row 2 selects B.
     */
    class ProvinceAdapter extends BaseAdapter implements OnClickListener {

        /**
         * Starts at 0, so the "no limit" row shows as chosen before any tap.
         */
        int selectedPosition = 0;

        Context context;

        List<Province> provinces;

        public ProvinceAdapter(Context context) {
            this.context = context;
            provinces = new ArrayList<>();
        }

        /**
         * A null list leaves the column empty when replacing, or unchanged when appending. Unlike
         * CityAdapter.setCities, this keeps selectedPosition.
         */
        public void setProvinces(List<Province> list, boolean load50) {

            if (!load50) {
                provinces.clear();
            }

            if (list != null) {
                provinces.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // position 0 is the "no limit" entry
            return provinces.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            if (position == 0) {
                return null;
            }

            return provinces.get(position - 1);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // Inflates a row only when ListView has none to recycle. The label lookup is cached in
            // a ViewHolder stored as the view's plain tag.
            if (view == null) {

                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_tree_menu_item, null);
                holder = new ViewHolder();

                holder.label = (TextView) view.findViewById(R.id.id_text);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Recycled rows get their color set on every bind, so a row that was highlighted once
            // does not keep that color.
            if (selectedPosition == position) {
                holder.label.setTextColor(Color.parseColor("#02b8cd"));
            } else {
                holder.label.setTextColor(Color.parseColor("#282828"));
            }


            // The size check also falls back to the "no limit" text for any position past the end
            // of the data.
            if (position > 0 && provinces.size() > position - 1) {
                holder.label.setText(provinces.get(position - 1).name);
            } else {
                holder.label.setText(getResources().getString(R.string.str_search_not_limit));
            }


            // Stored under a keyed tag so it does not replace the ViewHolder. Rebinding a recycled
            // row overwrites it, and onClick reads it back.
            view.setTag(R.id.id_cache_element, position);

            view.setOnClickListener(this);

            return view;
        }


        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag(R.id.id_cache_element);

            if (treeSelectListener != null && position >= 0) {

                selectedPosition = position;

                notifyDataSetChanged();

                if (position > 0 && provinces.size() > position - 1) {

                    // The listener runs before selectedProvince is updated, so getSelectProvince
                    // called inside onItemSelected still returns the previous province.
                    treeSelectListener.onItemSelected(provinces.get(position - 1));

                    selectedProvince = provinces.get(position - 1);
                } else {

                    treeSelectListener.onSpecialSelected(1);

                    // setCities or setCityListVisible(true) brings the city column back.
                    cityList.setVisibility(View.INVISIBLE);

                    selectedProvince = null;
                }

            }

        }

    }

    static class ViewHolder {

        TextView label;


    }


    /**
     * When showSubNone is true, row 0 is "no limit" and row n shows cities.get(n - 1); when it is
     * false, rows map one to one. With cities [X, Y], row 1 is X with 3 rows in the first mode,
     * and Y with 2 rows in the second.
     */
    class CityAdapter extends BaseAdapter implements OnClickListener {

        int selectedPosition = 0;

        Context context;

        List<City> cities;

        boolean showSubNone = true;

        public CityAdapter(Context context) {

            this.context = context;

            cities = new ArrayList<>();
        }

        public void setShowSubNone(boolean show) {
            showSubNone = show;
            // Toggling the mode shifts every row's meaning, so the list is redrawn.
            // selectedPosition is left unchanged.
            notifyDataSetChanged();
        }

        public void setCities(List<City> list, boolean load50) {

            // Every new batch of cities, including an appended page, moves the highlight back to
            // row 0.
            selectedPosition = 0;

            if (!load50) {
                cities.clear();
            }


            if (list != null) {
                cities.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return showSubNone ? (cities.size() + 1) : cities.size();
        }

        @Override
        public Object getItem(int position) {

            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            if (view == null) {

                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_tree_menu_item, null);

                holder = new ViewHolder();

                holder.label = (TextView) view.findViewById(R.id.id_text);


                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (selectedPosition == position) {
                holder.label.setTextColor(Color.parseColor("#02b8cd"));
            } else {
                holder.label.setTextColor(Color.parseColor("#282828"));
            }
            if (showSubNone) {
                if (position > 0 && cities.size() > position - 1) {
                    holder.label.setText(cities.get(position - 1).name);
                } else {
                    holder.label.setText(getResources().getString(R.string.str_search_not_limit));
                }
            } else {
                holder.label.setText(cities.get(position).name);
            }

            view.setTag(R.id.id_cache_element, position);

            view.setOnClickListener(this);

            return view;
        }

        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag(R.id.id_cache_element);

            if (treeSelectListener != null && position >= 0) {

                selectedPosition = position;

                notifyDataSetChanged();

                // Uses the same offset rule as getView, so the reported city matches the tapped
                // label.
                if (showSubNone) {
                    if (position > 0 && cities.size() > position - 1) {
                        treeSelectListener.onItemSelected(cities.get(position - 1));
                    } else {
                        // Unlike the province "no limit" row, this changes no other state.
                        treeSelectListener.onSpecialSelected(2);
                    }
                } else {
                    treeSelectListener.onItemSelected(cities.get(position));
                }

            }
        }
    }
}
