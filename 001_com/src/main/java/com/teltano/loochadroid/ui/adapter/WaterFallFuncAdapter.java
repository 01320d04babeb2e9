/*
 * Grid adapter for home menu shortcuts that sizes each cell from the screen width and item count,
 * then binds an icon and name per entry. setMenus installs the list and, for six or more entries,
 * appends a settings entry marked by id -9999. Icons come from an in-memory bitmap map filled by
 * the image loader's success callback; a miss starts an asynchronous load with this adapter as
 * callback. Clicks read the entry from the view tag and either open the sort screen, run the wifi
 * page check with its dialogs, or open the entry's link.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSortHomeMenu;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.picasso.BitmapCallback;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WaterFallFuncAdapter extends BaseAdapter implements View.OnClickListener, BitmapCallback {
    Context context;
    int itemWidth;
    List<CacheHomeMenu> menus;
    /**
     * Access-ordered map keyed by icon path; it has no size limit, so every loaded bitmap stays
     * until the adapter is released.
     */
    public LinkedHashMap<String, Bitmap> bitmapCache;

    public WaterFallFuncAdapter(Context context) {
        this.context = context;
        // Default cell width is a fifth of the screen, for five cells per row.
        itemWidth = LoochaApplication.getScreenWidth() / 5;
        menus = new ArrayList<CacheHomeMenu>();
        bitmapCache = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    public void setMenus(List<CacheHomeMenu> menus) {
        // Six or more entries keep the fifth-of-screen width and append the settings entry to the
        // caller's list; fewer split the screen evenly, so 4 entries give each a quarter of the
        // width.
        if (menus != null && !menus.isEmpty()) {
            int size = menus.size();
            if (size >= 6) {
                itemWidth = LoochaApplication.getScreenWidth() / 5;
                CacheHomeMenu menu = new CacheHomeMenu();
                menu.id = -9999l;
                menu.name = context.getResources().getString(R.string.str_settings);
                menus.add(menu);
            } else {
                itemWidth = LoochaApplication.getScreenWidth() / size;
            }
            // Contents are copied into the adapter's own list, so later edits to the caller's list
            // do not show until setMenus runs again.
            this.menus.clear();
            this.menus.addAll(menus);

            notifyDataSetChanged();
        } else {
            this.menus.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_waterfall_func_item, null);
            holder.logo = (LoadableImageView) convertView.findViewById(R.id.id_waterfall_func_logo);
            holder.name = (TextView) convertView.findViewById(R.id.id_waterfall_func_name);
            // The click listener and holder are attached only when a view is inflated; recycled
            // views keep them.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Width is reapplied on every bind because setMenus can change itemWidth after a view was
        // created.
        View item = convertView.findViewById(R.id.id_waterfall_func_item);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
        params.width = itemWidth;
        item.setLayoutParams(params);
        CacheHomeMenu cacheHomeMenu = (CacheHomeMenu) getItem(position);
        // The settings entry gets a fixed drawable and label instead of a loaded icon.
        if (cacheHomeMenu.id != -9999l) {
            // A festival icon, when present, takes precedence over the regular icon.
            if (cacheHomeMenu.festival_icon != null) {
                if (this.bitmapCache.get(cacheHomeMenu.festival_icon) != null) {
                    holder.logo.setImageBitmap(this.bitmapCache.get(cacheHomeMenu.festival_icon));
                } else {
                    // The bitmap reaches the cache through onSuccess, so later binds of the same
                    // path use the cached copy.
                    holder.logo.loadWithCallback(cacheHomeMenu.festival_icon, WaterFallFuncAdapter.this);
                }
            } else {
                if (this.bitmapCache.get(cacheHomeMenu.icon) != null) {
                    holder.logo.setImageBitmap(this.bitmapCache.get(cacheHomeMenu.icon));
                } else {
                    holder.logo.loadWithCallback(cacheHomeMenu.icon, WaterFallFuncAdapter.this);
                }
            }
            holder.name.setText(cacheHomeMenu.name);

        } else {
            holder.logo.setImageResource(R.drawable.ic_homemenu_setting);
            holder.name.setText(context.getResources().getString(R.string.str_settings));
        }
        // onClick reads this tag, so each bind must set it for the current position.
        convertView.setTag(R.id.cache_element, cacheHomeMenu);
        return convertView;
    }

    static class ViewHolder {
        LoadableImageView logo;
        TextView name;
    }

    @Override
    public void onClick(View v) {
        CacheHomeMenu menu = (CacheHomeMenu) v.getTag(R.id.cache_element);
        // Type 1 entries run the wifi page check: status 1 shows the unsupported-version dialog, 2
        // and 3 show the two wifi prompts, and any other status shows nothing.
        if (menu.id != -9999l) {
            if (menu.type == 1) {
                int status = CampusActivityManager.openWifiPage(context);
                if (status == 1) {
                    showVersionDialog();
                } else if (status == 2) {
                    showWifiDialog();
                }else if(status == 3){
                    showOtherWifiDialog();
                }
            } else {
                // Other entries open the value of their android field through the app's navigation
                // helper.
                LoochaNavigation.openUrl(context, menu.android);
            }
        } else {
            Intent intent = new Intent(context, ActCampusSortHomeMenu.class);
            CampusActivityManager.launchIntent(context, intent);
        }
    }

    private CustomDialog wifiDialog;

    private void showWifiDialog() {
        // Each dialog is built once on first use and reused for later clicks.
        if (wifiDialog == null) {
            wifiDialog = new CustomDialog.Builder(context).setMessage(context.getString(R.string.str_connect_school_wifi))
                    .setPositiveButton(context.getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming opens the system wifi settings screen.
                            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(i);
                        }
                    }).setNegativeButton(context.getString(com.teltano.loochashareutil.R.string.cancel), null).create();
        }
        // Guards against calling show on a dialog that is already visible.
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }
    private CustomDialog otherWifiDialog;

    private void showOtherWifiDialog() {
        if (otherWifiDialog == null) {
            otherWifiDialog = new CustomDialog.Builder(context).setMessage(context.getString(R.string.str_connect_school_wifi_other))
                    .setPositiveButton(context.getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(i);
                        }
                    }).setNegativeButton(context.getString(com.teltano.loochashareutil.R.string.cancel), null).create();
        }
        if (!otherWifiDialog.isShowing()) {
            otherWifiDialog.show();
        }
    }
    private CustomDialog versionDialog;

    private void showVersionDialog() {
        if (versionDialog == null) {
            versionDialog = new CustomDialog.Builder(context).setMessage(context.getString(R.string.str_version_no_support))
                    .setPositiveButton(context.getString(com.teltano.loochadroid.vr.R.string.confirm), null).create();
        }
        if (!versionDialog.isShowing()) {
            versionDialog.show();
        }
    }

    @Override
    public void onSuccess(String path, Bitmap _bitmap) {
        // Empty or null paths are not cached, so such entries are never served from the map.
        if (!TextUtils.isEmpty(path)) {
            bitmapCache.put(path, _bitmap);
        }
    }

    @Override
    public void onError() {

    }
}
