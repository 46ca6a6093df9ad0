package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception: Play services need an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Play services' version takes status, message and intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
