/*
 * Base for relative-layout controls that read their content through a content-resolver query and
 * refresh it with an asynchronous update. startQuery runs a ControlQueryHandler query, and the
 * cursor comes back to onCursorLoaded. startUpdate runs an AsyncUpdateTask, which either updates
 * through the ContentResolver or asks ProviderUriRouter for an entity; its result goes to
 * onUpdateDone or onUpdateResult. Tokens and uris are taken from the getAsync hooks the first time
 * they are needed and kept until resetTokens, and results carrying an older token are dropped.
 * Static helpers fill adapters, and merge and filter QueryCollection pages.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.provider.ProviderUriRouter;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.PageCollection;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.view.lifecycle.BackgroundAware;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractAsyncControl extends RCRelativeLayout implements BackgroundAware {
	/**
	 * 0 means not yet resolved, and startQuery then asks getAsyncQueryToken. A cursor that comes
	 * back under any other token is closed and dropped.
	 */
	public int queryToken = 0;
	/**
	 * 0 means not yet resolved, and startUpdate then asks getAsyncUpdateToken. A value of -1 from
	 * that hook means the control has no update.
	 */
	public int updateToken = 0;
	/**
	 * The latest update task. runUpdateTask cancels it before starting the next one.
	 */
	protected AsyncUpdateTask updateTask;
    /**
     * Taken from getAsyncQueryUri while null, and cleared again by resetTokens.
     */
    public Uri queryUri;
    /**
     * Taken from getAsyncUpdateUri while null, and cleared again by resetTokens.
     */
    public Uri updateUri = null;
    public ControlQueryHandler queryHandler;
    /**
     * Set by initView. onResume builds the view only while this is false.
     */
    private boolean inflated = false;
    /**
     * True from the start of an update until onUpdateDone. While it is set, startUpdate starts
     * nothing.
     */
    protected boolean updating = false;
    protected boolean loadMore = false;
    protected Reloadable invalidateListener;
    /**
     * startUpdate stores its flag here before the task runs, so resetSelectionArgs overrides can
     * send it.
     */
    protected String refreshFlag = "0";
    protected boolean dataLoaded = false;
    /**
     * Set by requestRefresh. It is cleared when an update ends, or when a refresh is refused
     * because one is already running.
     */
    protected boolean fromAutomaticRequest = false;
    protected boolean firstRequest = true;
    protected int minCount = 0;
    
    /**
     * Arguments for both the query and the update, rebuilt by resetSelectionArgs before each one.
     * AsyncUpdateTask copies the list when it is built, so later changes do not reach a running
     * task.
     */
    public CopyOnWriteArrayList<String> selectionArgs;
    
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setFromAutomaticRequest(boolean fromAutomaticRequest){
        this.fromAutomaticRequest = fromAutomaticRequest;
    }
    
    protected View loadingArea;
    protected View loadingProgress;
    protected TextView loadingTips;
    
    /**
     * Holds the control weakly, so a pending query does not keep a dropped view reachable. Cursors
     * that nothing will use are closed here.
     */
    static class ControlQueryHandler extends AsyncQueryHandler {
        private final WeakReference<AbstractAsyncControl> controlRef;

        public ControlQueryHandler(Context context, AbstractAsyncControl control) {
            // Uses the application context's resolver, so the handler holds no reference to an
            // activity.
            super(context.getApplicationContext().getContentResolver());
            controlRef = new WeakReference<AbstractAsyncControl>(control);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	try{
        		final AbstractAsyncControl control = controlRef.get();
                if (control == null) {
                    if(cursor!=null && !cursor.isClosed()){
                        cursor.close();
                    }
                    return;
                }
                // Only the current token's cursor is passed on, and only while the activity is not
                // finishing. Casting the context to Activity throws for any other context, and the
                // catch block then closes the cursor.
                if (control.queryToken == token) {
                	Activity lastActivity = (Activity)control.getContext();
    				if( lastActivity != null && !lastActivity.isFinishing()){
    					control.onCursorLoaded(cursor);
    				}else{
    					if(cursor!=null && !cursor.isClosed()){
    						cursor.close();
    						cursor = null;
    					}
    				}
                }else{
                	if(cursor!=null && !cursor.isClosed()){
                		cursor.close();
                		cursor = null;
                	}
                }
        	}catch(Exception e){
        		if(cursor!=null && !cursor.isClosed()){
                    cursor.close();
                    cursor = null;
                }
    			e.printStackTrace();
        	}
            super.onQueryComplete(token, cookie, cursor);
        }
        

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            try{
                final AbstractAsyncControl control = controlRef.get();
                if (control == null) {
                    return;
                }
                // The result is handed on only for the current update token, so results from
                // superseded updates are ignored.
                if (control.updateToken == token) {
                    control.onUpdateDone(result, true);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            
            super.onUpdateComplete(token, cookie, result);
        }
    }

    /**
     * Runs one update off the main thread. It keeps the token the control had when the task was
     * built and compares it, in onPostExecute, with the value getAsyncUpdateToken returns then.
     */
    static class AsyncUpdateTask extends AsyncTask<Void, Void, Object> {
        private Uri uri;
        private WeakReference<AbstractAsyncControl> controlRef = null;
        private List<String> selection = null;
        private int token;

        public AsyncUpdateTask(Uri uri,List<String> selection,AbstractAsyncControl control) {
            this.uri = uri;
            this.selection = new ArrayList<>(selection);
            controlRef = new WeakReference<AbstractAsyncControl>(control);
            token = control.updateToken;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return runUpdate(voids);
        }

        protected Object runUpdate(Void... voids) {
        	String[] selectionArgs;
            // An empty argument list is sent as a one-element array, so the provider always
            // receives at least one argument.
            if (selection.size() > 0) {
                selectionArgs = new String[selection.size()];
                selection.toArray(selectionArgs);
            } else {
                selectionArgs = new String[]{""};
            }
            AbstractAsyncControl control = controlRef.get();
            if(control == null){
                // -4 marks a control that is gone. onPostExecute then finds no control and drops
                // the result.
                return -4;
            }else if(control.usesContentResolver()){
            	// The resolver path returns the updated row count as an Integer, which
            	// onPostExecute unboxes. The router path returns whatever entity the router
            	// builds.
            	return LoochaApplication.getInstance().getApplicationContext().getContentResolver().update(uri, null, null, selectionArgs);
            }else {
            	return ProviderUriRouter.getInstance().queryUri(uri, selectionArgs);
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            final AbstractAsyncControl control = controlRef.get();
            // A task cancelled by runUpdateTask does not reach this method, because AsyncTask
            // calls onCancelled instead.
            if (control != null && token == control.getAsyncUpdateToken()) {
                if(control.usesContentResolver()){
                	control.onUpdateDone((int) object,true);
                }else{
                	control.onUpdateResult(object);
                }
            }
        }
    }
    
    /**
     * Both constructors build the handler and the argument list, so neither is null afterwards.
     */
    public AbstractAsyncControl(Context context) {
        super(context);
        queryHandler = new ControlQueryHandler(context,this);
        selectionArgs = new CopyOnWriteArrayList<String>();
    }
    
    public AbstractAsyncControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryHandler = new ControlQueryHandler(context, this);
        selectionArgs = new CopyOnWriteArrayList<String>();
    }
    
    @Override
    public void initView(Context context) {
        // Inflates into this view once. The loading ids may be missing from a layout, so every
        // later use checks for null.
        super.initView(context);
        loadingArea = findViewById(R.id.id_campus_loading_area);
        loadingProgress = findViewById(com.teltano.loochadroid.vr.R.id.id_campus_loading_pb);
        loadingTips = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_campus_loading_tips);
        if(loadingArea != null){
        	loadingArea.setVisibility(View.GONE);
        }
        inflated = true;
    }
    
    /**
     * These defaults give no real query. A subclass that queries overrides both hooks.
     */
    public int getAsyncQueryToken(){
        return 0;
    }

    public Uri getAsyncQueryUri(){
        return null;
    }

    public boolean shouldShowErrorToast(){
    	return true;
    }

    protected String getOrderBy(){
    	return null;
    }
    
    public void resetSelectionArgs(){
        selectionArgs.clear();
    }

    /**
     * Gets the current query's cursor. The default neither uses it nor closes it.
     */
    public void onCursorLoaded(Cursor cursor){

    }
    
    /**
     * Clears updating and fromAutomaticRequest only when an update was running, so calling it a
     * second time does nothing.
     */
    protected void onUpdateDone(int result , boolean result_data){
    	if( updating ){
    		updating = false;
            fromAutomaticRequest = false;
    	}
    }

	/**
	 * 异步更新完成后调用
	 */
    protected void onUpdateResult(Object object){
    	// A router result counts as a successful update and is reported as result 1.
    	onUpdateDone(1,true);
    }

    @Override
    public void onResume() {
        // The view is built on the first resume. Router-backed controls ask the server again on
        // every resume, while resolver-backed ones start nothing here.
        if(!inflated){
            initView(getContext());
        }
        if(!usesContentResolver()){
        	requestRefresh();
        }
    }
	/**
     * 异步查询数据库
     */
    protected void startQuery(){
        // Only resolver-backed controls query. Cancelling the same token first means only the
        // newest cursor arrives. The arguments are rebuilt first, and when nothing is added they
        // become one empty argument, as in the update task.
        if(usesContentResolver()){
            if(queryToken == 0){
                queryToken = getAsyncQueryToken();
            }
            if(queryUri == null){
                queryUri = getAsyncQueryUri();
            }
            resetSelectionArgs();
            String[] selectionArgs;
            if(this.selectionArgs.size()>0){
                selectionArgs = new String[this.selectionArgs.size()];
                this.selectionArgs.toArray(selectionArgs);
            }else{
                selectionArgs = new String[]{""};
            }
            queryHandler.cancelOperation(queryToken);
            queryHandler.startQuery(queryToken, null, queryUri, null, null, selectionArgs, getOrderBy());
        }
    }


    /**
     * -1 means the control has no update, and startUpdate then stops at once.
     */
    protected int getAsyncUpdateToken(){
    	return -1;
    }

    protected Uri getAsyncUpdateUri(){
    	return null;
    }

	/**
	 * 决定AsyncUpdateTask中的异步更新方式
	 * false : 通过ProviderUriRouter请求，返回实体对象
	 * true : 通过ContentResolver更新，返回更新条数
	 */
	protected boolean usesContentResolver(){
		return true;
	}
	/**
	 * Marks the refresh as automatic and asks for the first page, flag "0".
	 */
	public void requestRefresh(){
	    fromAutomaticRequest = true;
	    startUpdate("0");
	}
    /**
     * If an update is running, only fromAutomaticRequest is cleared. Otherwise the token and uri
     * are resolved if still unset. With the default hooks (-1 and null), updating drops straight
     * back to false and nothing runs. The flag is stored before resetSelectionArgs, so overrides
     * can add it to the arguments.
     */
    public void startUpdate(String flag){
    	if(updating){//正在刷新
    	    fromAutomaticRequest = false;
    	}else{
    	    updating = true;

    	    if(updateToken == 0){
    	        updateToken = getAsyncUpdateToken();
            }
            if(updateUri == null){
                updateUri = getAsyncUpdateUri();
            }
            if((updateToken == -1) || updateUri == null){
            	updating = false;
            }else{
            	refreshFlag = flag;
            	resetSelectionArgs();
            	runUpdateTask();
            }
    	}
    }

	/**
	 * 执行异步更新任务
	 */
    protected void runUpdateTask(){
    	// cancel(true) may interrupt the old task. Its result then never reaches onPostExecute.
    	if(updateTask != null){
    		updateTask.cancel(true);
    	}
    	updateTask = new AsyncUpdateTask(updateUri,selectionArgs,this);
    	updateTask.execute();
    }

	/**
	 * 设置请求数据时的显示方式，也可以进行自定义进行显示
	 */
    protected void showLoading(){
    	if(loadingArea!=null){
    		loadingArea.setVisibility(View.VISIBLE);
    	}
    }
	/**
	 * 设置结束的显示方式，也可以自定义
	 */
    protected void hideLoading(){
    	if(loadingArea != null){
    		loadingArea.setVisibility(View.GONE);
    	}
    }

    public void setmFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
    }
    /**
     * Whether the first cursor starts a network refresh. A control that its caller loads
     * explicitly returns false.
     */
    protected boolean isRefreshOnInit(){
        return true;
    }

    /**
     * How many rows one page asks for: the processors' page size.
     */
    protected int getQueryLimit(){
        return NewBaseProcessor.getQueryLimitCount();
    }

    public boolean canUseCache(){
    	return false;
    }
    /**
     * Clears the cached tokens and uris, so the next startQuery or startUpdate asks the hooks
     * again.
     */
    public void resetTokens(){
        this.queryToken = 0;
        this.queryUri = null;
        this.updateToken = 0;
        this.updateUri = null;
    }
    /**
     * Replaces the adapter's items with the collection's list. A null collection or list leaves
     * the adapter empty, and a null adapter is left untouched.
     */
    public static <S, E extends QueryCollection<S>> void fillAdapter(E object, ArrayAdapter<S> adapter){
        if(adapter != null){
            adapter.clear();
            if(object != null){
                if( object != null && object.getList() != null ){
                    for( int i = 0 ; i < object.getList().size() ; i++ ){
                        adapter.add( object.getList().get(i) );
                    }
                }
            }
        }
    }

    /**
     * Joins a newly loaded page to the shown collection. A refresh that brings rows replaces the
     * shown collection, an empty refresh keeps it as is; a further page is appended and its paging
     * cursor and "all" flag are kept. With nothing shown yet the new page is returned.
     */
    public static <S, E extends QueryCollection<S>> E mergeCollections(E existing, E incoming, boolean isRefresh) {
        if (existing == null || existing.getList() == null) {
            return incoming;
        }
        if (incoming == null || incoming.getList() == null) {
            return existing;
        }
        if (isRefresh) {
            return incoming.getList().isEmpty() ? existing : incoming;
        }
        // Appends in place: existing's own list changes and existing is returned. For example, 20
        // shown rows and a 10-row further page give 30 rows.
        existing.getList().addAll(incoming.getList());
        existing.setAfter(incoming.getAfter());
        existing.setAll(incoming.getAll());
        return existing;
    }

    /**
     * Removes entries whose disabled value is "true" or "1" from the collection's own list and
     * returns the same object. It loops over a copy, so removing during the loop is allowed. A
     * null or empty collection comes back unchanged.
     */
    public static <S extends ServerEntity,E extends QueryCollection<S>> E removeDisabled(E object){

        if(object == null || object.getList()==null|| object.getList().isEmpty()){
            return object;
        }
        List<S> temp = new ArrayList<>(object.getList());
        for(ServerEntity server: temp){
            if(server.getDisabled()!=null && (TextUtils.equals("true",server.getDisabled()) || TextUtils.equals("1",server.getDisabled()))){
                object.getList().remove(server);
            }
        }
        return object;
    }

    /**
     * Merges other into main and drops disabled entries. An entry already in main is removed first
     * (by equals), so it moves instead of appearing twice. With before, other is walked from last
     * to first and each entry inserted at index 0: main [A,B] with other [C,A] becomes [C,A,B].
     * Without before, entries are appended: the same input gives [B,C,A].
     */
    protected static <S extends ServerEntity,E extends QueryCollection<S>> E mergeCollection(E main,E other,boolean before){
        // With no main, or a main without a list, the filtered other becomes the result.
        if(main == null){
            main = removeDisabled(other);
            return main;
        }
        if(other == null || other.getList() == null){
            main = removeDisabled(main);
            return main;
        }
        if(main.getList() == null){
            main = removeDisabled(other);
            return main;
        }
		List<S> temp = main.getList();
        if(before){
            for(int i= other.getList().size()-1 ;i >= 0 ; i--){
                S server = other.getList().get(i);
                temp.remove(server);
                // An entry is kept only when disabled is null, "false" or "0". Because it was
                // removed first, an entry that is now disabled leaves main.
                if(server.getDisabled()==null || TextUtils.equals("false",server.getDisabled())
                        || TextUtils.equals("0",server.getDisabled())){
                    temp.add(0,server);
                }
            }
            // Merging before takes only other's after value.
            main.setAfter(other.getAfter());
        }else{
            for(int i= 0 ;i < other.getList().size() ; i++){
                S server = other.getList().get(i);
                temp.remove(server);
                if(server.getDisabled()==null || TextUtils.equals("false",server.getDisabled())
                        || TextUtils.equals("0",server.getDisabled())){
                    temp.add(server);
                }
            }
            // Appending takes both the before and after values.
            main.setBefore(other.getBefore());
            main.setAfter(other.getAfter());
        }
        // Index and limit follow other only when both collections are PageCollections.
        if(other instanceof PageCollection && main instanceof PageCollection){
            ((PageCollection) main).setIndex(((PageCollection) other).getIndex());
            ((PageCollection) main).setLimit(((PageCollection) other).getLimit());
        }
        return main;
    }
    @Override
    public void setInvalidateListener(Reloadable listener) {
        this.invalidateListener = listener;
    }

    /**
     * Told when a control has loaded its content, with what the control reports (the list pages
     * report their row count as a String).
     */
    public interface AsyncQueryListener {
        void onQueryComplete(Object result);
    }
}
