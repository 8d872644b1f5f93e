/*
 * Pairs a phone number, kept as text, with its kind (regular line, cell phone or exchange); both
 * values are stored as given and read back unchanged.
 */
package se.zalrenex.bilweb.api;

public class BWPhone {

    public enum BWPhoneType { REGULAR, CELL, EXCHANGE }

    private String number;
    private BWPhoneType type;

    public BWPhone(String number, BWPhoneType type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public BWPhoneType getType() {
        return type;
    }
}
