/*
 * Carries a list of recharge entries plus a tag string. It has no @JsonProperty annotations and
 * does not extend Entity, so Jackson would derive the keys from the accessor names, recharge_list
 * and tag.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

public class TrafficCardRechargeRecord {
    private List<TrafficCardRechargeRecordItem> recharge_list;
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<TrafficCardRechargeRecordItem> getRecharge_list() {
        return recharge_list;
    }

    public void setRecharge_list(List<TrafficCardRechargeRecordItem> recharge_list) {
        this.recharge_list = recharge_list;
    }

    @Override
    public String toString() {
        return "TrafficCardRechargeRecord{" +
                "tag='" + tag + '\'' +
                ", recharge_list=" + recharge_list +
                '}';
    }
}
