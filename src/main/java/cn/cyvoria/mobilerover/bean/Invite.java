/*
 * Read-only; only the link is parsed from the answer, besides the inherited id.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user's personal invitation link.
 */
@SuppressWarnings("serial")
public class Invite extends Entity {
	@JsonProperty("invitationUrl")
	private String invitationUrl;

	public String getInvitationUrl() {
		return invitationUrl;
	}
}
