/*
 * Models a single post from the server with its author, media, counts, template and origin;
 * Jackson fills the public fields and skips unknown JSON properties. The integer constants name
 * values carried by type, mType and template.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.Comment;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeakMessage extends BaseServerEntity {
	public static final int TYPE_MEME_LOVE = 0;
	public static final int TYPE_MEME_COMMENT = 1;
	public static final int TYPE_MEME_SEE = 2;
	public static final int TYPE_MEME_ANSWER = 1609;
	public static final int TYPE_MEME_ANSWER_2 = 1610; // answer2
	/**
	 * Built as 40000000 plus TYPE_MEME_ANSWER (1609), so the mType form and the plain type form
	 * share their last four digits; the same holds for 40001610 and 1610 below.
	 */
	public static final int MTYPE_MEME_ANSWER = 40001609;
	public static final int MTYPE_MEME_ANSWER_2 = 40001610; // answer2


	/**
	 * Numbered 1 to 7 with no zero, so an int template left at its default 0 matches none of them.
	 */
	public static final int SPEAKMESSAGE_TEMPLATE_TOPIC=1;
	public static final int SPEAKMESSAGE_TEMPLATE_MESSAGE=2;
	public static final int SPEAKMESSAGE_TEMPLATE_TEST=3;
	public static final int SPEAKMESSAGE_TEMPLATE_ADVERT=4;
	public static final int SPEAKMESSAGE_TEMPLATE_SUBJECT=5;
	public static final int SPEAKMESSAGE_TEMPLATE_HOT = 6;
	public static final int SPEAKMESSAGE_TEMPLATE_STRATEGY = 7;

	public static final int FROM_MEME_MAIN = 0;
	public static final int FROM_MEME_GROUP = 1;
	public static final int FROM_MEME_ANSWER = 2;
	
	public Long userId;
	public Long spaceOwnerId;
	public String category;
	/**
	 * hot and top start at 0 rather than null, so posts lacking these properties still read as 0.
	 */
	public Integer hot = 0;
	public Integer top = 0;
	public Long genId;
	public String comeFrom;
	public String message;
	public SayMedia media;
	/**
	 * type is a primitive int, so a missing JSON value leaves 0, which equals TYPE_MEME_LOVE.
	 */
	public int type;
	public Long time;
	public UserInfo user;
	public StatisCount statis;
	public int template;
	public Integer anony;
	@Deprecated
	public int flag = 0;
	public Long classifyId;
	public Long smallClassifyId;
	public Integer photoCount;
	public String title;
	public int mType;
	public Integer status;
	public Integer master;
	public Long schoolId;
	public String redirect;
    public Comment comment;
	public Long fail_job_id;
	public List<UserMessage> list;
	public Long refId;//关联ID

	@Deprecated
	public Long fetchTime;
	@Deprecated
	public int position;
	@Deprecated
	public long min;
	@Deprecated
	public long max;
	@Deprecated
	public String index;

	public void setClassifyId(Long classifyId) {
		this.classifyId = classifyId;
	}
	
}
