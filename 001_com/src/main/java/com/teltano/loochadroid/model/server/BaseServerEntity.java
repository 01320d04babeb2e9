package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base of the entities the server sends: a string id and the disabled flag ("true" or "1" when
 * the entity was removed on the server).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseServerEntity implements ServerEntity<String> {

	private static final long serialVersionUID = 1L;

	public String id;
	public String disabled;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	/**
	 * Two entities of the same class are equal when they have the same non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass() || getId() == null) {
			return false;
		}
		return getId().equals(((BaseServerEntity) o).getId());
	}

	@Override
	public int hashCode() {
		String id = getId();
		return id == null ? 0 : id.hashCode();
	}
}
