/*
 * Holds one contact form's fields as they were given: the constructor stores its six arguments
 * with no checks, so any of them may be null or empty, and the getters return them.
 */
package se.zalrenex.bilweb.api;

/**
 * A message or booking for a dealer (userId), about one vehicle when vehicleId is set.
 */
public class BWContact {

    private Integer userId, vehicleId;
    private String name, email, phone, message;

    /**
     * Nothing here checks that a vehicle id belongs to the dealer's user id; both are stored as
     * passed.
     */
    public BWContact(Integer userId, Integer vehicleId, String name, String email, String phone, String message) {
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.message = message;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }
}
