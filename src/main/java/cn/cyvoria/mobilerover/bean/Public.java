/*
 * Read-only account entry parsed by Jackson; toString lists every field except the inherited id.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One official account of the public list.
 */
@SuppressWarnings("serial")
public class Public extends Entity {
	@JsonProperty("icon")
	private String icon;
	@JsonProperty("name")
	private String name;
	@JsonProperty("description")
	private String description;
	/**
	 * Coins a follower gains.
	 */
	@JsonProperty("money")
	private int money;

	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * A whole number of coins, held as an int.
	 */
	public int getMoney() {
		return money;
	}
	@Override
	public String toString() {
		return "Public{name=" + name + ", description=" + description + ", icon=" + icon + ", money=" + money + '}';
	}
}
