/*
 * Extends the item so headings and items share one list type. tag has no JSON mapping and is set
 * only through setTag.
 */
package cn.cyvoria.mobilerover.bean;

/**
 * A group heading placed in the record list before the group's items. Made by the client only.
 */
@SuppressWarnings("serial")
public class TrafficCardRechargeRecordItemSon extends TrafficCardRechargeRecordItem {
	private String tag;

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
