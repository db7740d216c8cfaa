/*
 * Plain holder filled through setters. Unlike the server beans it has no JSON mapping and no
 * Entity base, and it is not Serializable.
 */
package cn.cyvoria.mobilerover.bean;

/**
 * A contact read from the phone book: name, phone number and the letter it is grouped under.
 */
public class ContactInfo {
    private String name;
    private String phone;
    /**
     * Null until the grouping code sets it.
     */
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
