/*
 * Holder that Jackson writes to and reads from JSON through its getters and setters; it is neither
 * an Entity nor Serializable. Because the list starts empty, a new object, or JSON without
 * "allNumbers", gives an empty list rather than null.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic card numbers used on this device, kept only locally as JSON under
 * "KEY_TRAFFIC_CARD_NUMBER". The current number is also the first entry of allNumbers.
 */
public class TrafficCardNumber {
    @JsonProperty("currentNumber")
    private String currentNumber;
    /**
     * setAllNumbers can replace this list, with null too when the JSON holds "allNumbers": null.
     */
    @JsonProperty("allNumbers")
    private List<String> allNumbers = new ArrayList<String>();

    public String getCurrentNumber() {
        return currentNumber;
    }

    /**
     * Keeping currentNumber equal to the first entry of allNumbers is the caller's job; the
     * setters do not do it.
     */
    public void setCurrentNumber(String currentNumber) {
        this.currentNumber = currentNumber;
    }

    /**
     * A mutable list; callers may append to it.
     */
    public List<String> getAllNumbers() {
        return allNumbers;
    }

    public void setAllNumbers(List<String> allNumbers) {
        this.allNumbers = allNumbers;
    }
}
