package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponsePhoneInfos;
import com.teltano.loochadroid.model.server.campus.PhoneInfo;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The campus phone book of one service type (1 express, 2 daily life, 3 banks): the numbers the
 * server lists for it, a tap dials one.
 */
public class CampusServiceControl extends ListView implements AdapterView.OnItemClickListener {

    private int type;
    private Context hostContext;
    private LoadTask loadTask;
    private final ArrayAdapter<PhoneInfo> adapter;

    public CampusServiceControl(Context context) {
        super(context);
        adapter = new ArrayAdapter<PhoneInfo>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PhoneInfo info = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(info.phone);
                return view;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void onAttachContext(Context context) {
        this.hostContext = context;
    }

    /** The first time the page shows, the numbers of its type are loaded. */
    public void onResume() {
        if (adapter.isEmpty() && loadTask == null) {
            loadData();
        }
    }

    public void onPause() {
    }

    public void onDetach() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        hostContext = null;
    }

    public void clearData() {
        adapter.clear();
    }

    /** Asks the server for the numbers of the current type; they replace the list. */
    public void loadData() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask(type);
        loadTask.execute(2, new Void[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = hostContext != null ? hostContext : getContext();
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adapter.getItem(position).phone)));
    }

    private static class Requests extends ServerRequestProcessor<ServerEntity<String>> {
    }

    private class LoadTask extends TaskUtils.AsyncTaskBase<Void, Void, List<PhoneInfo>> {
        private final int loadType;

        LoadTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected List<PhoneInfo> doInBackground(Void... params) {
            HashMap<String, String> tokens = new HashMap<String, String>();
            tokens.put("user_id", LoochaCookie.getLoochaUserId());
            tokens.put("type", String.valueOf(loadType));
            try {
                ServerResponsePhoneInfos response = new Requests().requestAs(tokens, UrlConstant.phoneInfos, ServerResponsePhoneInfos.class);
                return response == null ? null : response.phoneInfos;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<PhoneInfo> infos) {
            if (loadTask == this) {
                loadTask = null;
            }
            if (infos != null && loadType == type) {
                adapter.clear();
                adapter.addAll(infos);
            }
        }
    }
}
