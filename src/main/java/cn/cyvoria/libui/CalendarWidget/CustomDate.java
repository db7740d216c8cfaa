/*
 * Mutable holder for a year, a 1-based month and a day; the public fields are not range-checked,
 * and toString joins them without zero padding.
 */
package cn.cyvoria.libui.CalendarWidget;

/**
 * A calendar day; month runs 1..12.
 */
public class CustomDate {

    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
