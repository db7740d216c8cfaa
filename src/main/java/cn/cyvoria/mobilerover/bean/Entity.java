/*
 * Gives every server bean an id filled from the JSON "id" key; a bean whose answer lacks that key
 * keeps 0.
 */
package cn.cyvoria.mobilerover.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Base of the beans. Serializable so that beans and lists of them can travel in an Intent.
 */
@SuppressWarnings("serial")
public class Entity implements Serializable {
	@JsonProperty("id")
	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
