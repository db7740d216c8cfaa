/*
 * Holder that Jackson reads and writes under the JSON names "phone" and "face", and that app code
 * fills through the setters before saving. It is not an Entity and not Serializable.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A phone number that logged in on this device and its portrait URL. Kept only locally, as part of
 * the UserPhoneFace JSON.
 */
public class UserPhoneFaceItem {
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("face")
    private String face;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    @Override
    public String toString() {
        // Prints both values in quotes.
        return "UserPhoneFaceItem{" +
                "phone='" + phone + '\'' +
                ", face='" + face + '\'' +
                '}';
    }
}
