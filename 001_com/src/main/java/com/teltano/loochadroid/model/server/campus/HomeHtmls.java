/*
 * Holds a JSON group of home-page HTML entries that also serves as a server entity with a string
 * id. getList links each child to the group by writing the group id into it before returning the
 * list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeHtmls extends CollectionBase<HomeHtml> implements
		ServerEntity<String>, Serializable {

	private static final long serialVersionUID = -437744938730941183L;
	public long id;
	public String title;
	public String link;
	public int type;
	public long identity;
	public List<HomeHtml> htmls = new ArrayList<HomeHtml>();

	@Override
	public List<HomeHtml> getList() {
		// Sets parentId again on every call, so children follow the current id. The list starts
		// empty, so when the JSON has no htmls the loop is skipped.
		for (HomeHtml home:htmls) {
			home.parentId = id;
		}
		return htmls;
	}

	@Override
	public String getDisabled() {
		return "false";
	}

	@Override
	public String getId() {
		// Example: id 42 gives "42".
		return String.valueOf(id);
	}

}
