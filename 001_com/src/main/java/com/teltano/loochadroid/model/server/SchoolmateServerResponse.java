/*
 * Server response for campus content that adds classify, recommend, subscribe, media and school
 * news sections to BaseServerResponse. Jackson fills each section by its field name, skips unknown
 * keys, and leaves a section null when its key is missing.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.RecommendInfos;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.model.server.campus.SubscribeInfos;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolmateServerResponse extends BaseServerResponse{
	public static final long serialVersionUID = -6327665970175210241L;
	public ClassifyInfo classifyInfo;
	public RecommendInfos recommendInfos;
	public SubscribeInfos subscribeInfos;
	public SayMedia media;
	public SchoolNews schoolNews;
}
