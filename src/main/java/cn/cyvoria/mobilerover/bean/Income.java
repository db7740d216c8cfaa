/*
 * Read-only row parsed from JSON; the coin sign and the time are raw values left for display code
 * to format.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of the income, trade and coin-trade lists.
 */
@SuppressWarnings("serial")
public class Income extends Entity {
	/**
	 * Signed: a negative value is a spend.
	 */
	@JsonProperty("coin")
	private int coin;
	@JsonProperty("description")
	private String description;
	/**
	 * Unix time in seconds.
	 */
	@JsonProperty("timestamp")
	private int timestamp;

	public int getCoin() {
		return coin;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Java dates take milliseconds, so use timestamp * 1000L; an int product overflows above about
	 * 2.1 billion.
	 */
	public int getTimestamp() {
		return timestamp;
	}
}
