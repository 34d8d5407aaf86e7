/*
 * A checked exception for a failure to identify the device, carrying only a message.
 */
package com.calletro.identityservice.exception;

/**
 * The device could not be identified; GeneralExceptionHandler answers it with a dialog.
 */
public class APDeviceIdException extends Exception {

    public APDeviceIdException(String message) {
        super(message);
    }
}
