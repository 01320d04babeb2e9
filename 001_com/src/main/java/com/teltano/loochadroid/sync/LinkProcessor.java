/*
 * Turns a link into message content by first registering it on the server as a file. toContent
 * posts the link under the current user's id and keeps the returned sync file on the link.
 * buildContent then wraps that file as type 7 content, with the file id as the item and its JSON
 * as the object data.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Link;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkProcessor extends ContentConverter<Link> {
	private static String className = LinkProcessor.class.getSimpleName();

	@Override
	public Class getEntityClass() {
		return Link.class;
	}

	@Override
	public MContent toContent(final Link l, boolean forSpace) throws Exception {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> pEntities = new ArrayList<ParamEntity>();
		ParamEntity entity = new ParamSendEntity();
		entity.setParaName("link");
		entity.setContenBody(l.link);
		pEntities.add(entity);
		ServerResponse r = NewBaseProcessor.postToCloud(paras, ApiUrlConstants.fileLink, pEntities, ServerResponse.class);
		// A null response leaves syncFile as it was, so buildContent returns null unless a file
		// was already set.
		if (r != null) {
			l.syncFile = r.syncfile;
		}
		return buildContent(l);
	}

	@Override
	public MContent buildContent(Link element) {
		// Without a sync file there is no content, and callers receive null.
		if (element.syncFile == null)
			return null;
		MContent content = new MContent();
		content.setType(String.valueOf(7));
		content.setItem(element.syncFile.getId());
		content.setObject_data(JsonUtil.getJsonString(element.syncFile));
		return content;
	}

}
