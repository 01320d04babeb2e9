/*
 * Searches top-ten players by name. Tapping the action with non-blank text triggers a refresh on
 * ProviderUris.TOP_TEN_PLAYER_SEARCH using the trimmed input, and each TelecomUsers result fills
 * the adapter on its own, with no merge. A toast tells the user when the input is blank or the
 * result list is empty.
 */
package com.teltano.loochadroid.college.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplatePlayers;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTopTenSearchPlayers extends AbstractControl{
	public CampusTopTenSearchPlayers(Context context) {
		super(context);
	}

	public CampusTopTenSearchPlayers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private EditText searchInput;
	private View searchAction;
	private AdapterTemplatePlayers searchAdapter;
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		searchInput = (EditText) findViewById(R.id.id_top_ten_zone_search);
		searchAction = findViewById(R.id.id_top_ten_zone_action);
		searchAction.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Blank or whitespace-only input shows a hint toast and sends no request.
				if(StringUtils.isEmpty(searchInput.getEditableText().toString().trim())){
					Toast.makeText(getContext(), R.string.top_user_search_hint, Toast.LENGTH_SHORT).show();
				}else{
					requestRefresh();
				}
			}
			
		});
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		return null;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_players_search;
	}

	@Override
	protected void bindAdapter() {
		if(searchAdapter == null){
			searchAdapter = new AdapterTemplatePlayers(getContext());
		}
		this.listView.setAdapter(searchAdapter);
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1343;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.TOP_TEN_PLAYER_SEARCH;
	}
	
	@Override
	protected boolean usesContentResolver() {
		return false;
	}

	/** Nothing is asked until the user searches. */
	@Override
	public void onResume() {
		// Only builds the view the first time, and does not trigger a load.
		if (!initialized) {
			initView(getContext());
		}
	}

    @Override
    protected int getDividerHeight() {
        return 5;
    }

    @Override
	public void resetSelectionArgs() {
		this.selectionArgs.clear();
		// The arguments are [trimmed text, ""]; for example, input "  ana " sends "ana".
		this.selectionArgs.add(searchInput.getEditableText().toString().trim());
		// the processor's type: none (an empty one, which the query string can encode)
		this.selectionArgs.add("");
	}

	@Override
	protected void onUpdateResult(Object result ){
		super.onUpdateResult(result);
		if(result instanceof TelecomUsers){
			TelecomUsers currentUsers = (TelecomUsers)result;
			// Only this result is passed, so nothing from an earlier search is merged in.
			fillAdapter(currentUsers, searchAdapter);
			if(currentUsers != null && currentUsers.getList().isEmpty())
				Toast.makeText(getContext(), R.string.top_ten_search_player_empty, Toast.LENGTH_SHORT).show();
		}
	}

}
