/*
 * Pairs the currently chosen phone-face item with the full list of items, both bound by Jackson
 * from the keys currentPhoneFaceItem and allPhoneFaceItem. Neither setter checks that the current
 * item appears in the list.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserPhoneFace {
    @JsonProperty("currentPhoneFaceItem")
    private UserPhoneFaceItem currentPhoneFaceItem;
    public UserPhoneFaceItem getCurrentPhoneFaceItem() {
        return currentPhoneFaceItem;
    }

    public void setCurrentPhoneFaceItem(UserPhoneFaceItem currentPhoneFaceItem) {
        this.currentPhoneFaceItem = currentPhoneFaceItem;
    }

    public List<UserPhoneFaceItem> getAllPhoneFaceItem() {
        return allPhoneFaceItem;
    }

    public void setAllPhoneFaceItem(List<UserPhoneFaceItem> allPhoneFaceItem) {
        this.allPhoneFaceItem = allPhoneFaceItem;
    }

    /**
     * The field sits below its accessors, which changes nothing for Jackson; the annotation still
     * binds the allPhoneFaceItem key.
     */
    @JsonProperty("allPhoneFaceItem")
    private List<UserPhoneFaceItem> allPhoneFaceItem;
    @Override
    public String toString() {
        return "UserPhoneFace{" +
                "currentPhoneFaceItem=" + currentPhoneFaceItem +
                ", allPhoneFaceItem=" + allPhoneFaceItem +
                '}';
    }
}
