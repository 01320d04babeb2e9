/*
 * Handles one message id from the argument bundle in a background HTTP load, taking one of two
 * paths. Plain messages go to SpaceMessageProcessor's fetchSpaceMessages together with a processor
 * class, and theme messages go to ThemeService's publishTheme. After the base loader has run, the
 * finished load is passed to the LoaderPresenter's onLoadFinished2.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class MessageProcessLoader extends HTTPDataLoader {

	public MessageProcessLoader(Context context, LoaderPresenter presenter) {
		super(context, presenter);
	}

	public Void processMessage() throws ConnectException,
			HttpException, HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		String messageId =bundle.getString("message_id");
		// A missing "topic_type" counts as false, so the space-message path is the default.
		boolean isTheme = bundle.getBoolean("topic_type", false);
		if(!isTheme){
			// The caller may supply the processor class as a serializable extra. The cast is
			// unchecked, so a class of the wrong kind in the bundle is not caught at this point.
			Class<EntityProcessor> processorClass = (Class<EntityProcessor>) bundle
					.getSerializable("processor_class");
			// When no class was supplied, SpaceMessageProcessor itself is used. The double cast
			// through the raw Class is needed because Class<SpaceMessageProcessor> cannot be cast
			// straight to Class<EntityProcessor>.
			ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(messageId,
					(processorClass == null) ? (Class<EntityProcessor>) (Class) SpaceMessageProcessor.class : processorClass);
		}else{
			ProcessorFactory.getProcessor(ThemeService.class).publishTheme(messageId);
		}
		return null;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException,
			HttpException, HttpRequestStatusException {
		return processMessage();
	}
	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((LoaderPresenter)getPresenter()).onLoadFinished2(loader, wrapper);
	}
}
