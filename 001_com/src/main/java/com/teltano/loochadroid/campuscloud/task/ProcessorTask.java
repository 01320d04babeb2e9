/*
 * Fetches a province's cities on a background thread through the shared CityProcessor, then hands
 * the returned integer to handleResult on the main thread. Subclasses can override either hook.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.provider.processor.CityProcessor;

public class ProcessorTask extends AsyncTask<Void, Void, Integer>{
    Context context;
    String url;

    public ProcessorTask(Context context, String url){
         this.context = context;
        this.url = url;
    }
    @Override
    protected Integer doInBackground(Void... voids) {
        return processInBackground(voids);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected Integer processInBackground(Void... params) {
        return CityProcessor.getInstance().fetchCitiesByProvince(context,url);
    }

    /**
     * The switch has only a default branch, so every result value returns without further action.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        switch (result) {
            default:
                return;
        }
    }
}
