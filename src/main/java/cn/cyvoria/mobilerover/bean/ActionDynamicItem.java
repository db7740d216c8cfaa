/*
 * Holds one entry of a dynamic feed, made up of an id, a drawable id, a title and a description,
 * and maps each field to the JSON key of the same name through Jackson 1.x annotations.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 动态 动态Table对应的JavaBean
 */
public class ActionDynamicItem extends Entity {

    @JsonProperty("iId")
    private int iId;
    @JsonProperty("drawableId")
    private int drawableId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("desc")
    private String desc;

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields during deserialization.
     */
    public ActionDynamicItem(){ }

    /**
     * Sets all four fields in a single call.
     */
    public ActionDynamicItem(int iId, int drawableId ,String title , String desc){
        this.iId = iId;
        this.drawableId = drawableId;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ActionDynamicItem{" +
                "iId=" + iId +
                ", drawableId=" + drawableId +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
