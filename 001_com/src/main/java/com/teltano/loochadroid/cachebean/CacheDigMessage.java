/*
 * Turns a server credit message into a cacheable form. The two credit strings are copied as is,
 * each space message is wrapped in a new CacheSpaceMessage filled by parserElement, and the news
 * list reference is reused.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCreditMessage;
import com.teltano.loochadroid.model.server.campus.News;

import java.util.ArrayList;
import java.util.List;

public class CacheDigMessage {

	 public String all_credit;
	 public String now_credit;
	 public List<CacheSpaceMessage> messages;
	 public List<News> news;
	 
	 public CacheDigMessage(UserCreditMessage digMessage) {
		 this.all_credit = digMessage.all_credit;
		 this.now_credit = digMessage.now_credit;
		// When the source has no message or news list, the matching field stays null rather than
		// becoming an empty list.
		if (digMessage.messages != null) {
			messages = new ArrayList<>();
			for (SpaceMessage spaceMessage : digMessage.messages) {
				CacheSpaceMessage cache = new CacheSpaceMessage();
				cache.parserElement(spaceMessage);
				messages.add(cache);
			}
		}
		if (digMessage.news != null) {
			news = digMessage.news;
		}

	}
}
