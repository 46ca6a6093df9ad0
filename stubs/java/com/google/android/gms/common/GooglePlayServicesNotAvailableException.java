package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception: Play services are missing on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Play services' version takes an int error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
