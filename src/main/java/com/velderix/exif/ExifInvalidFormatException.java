/*
 * A checked exception that carries only a message string.
 */
package com.velderix.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
