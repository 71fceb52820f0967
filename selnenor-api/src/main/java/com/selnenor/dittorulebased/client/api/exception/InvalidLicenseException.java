/*
 * An unchecked exception type adding no fields or message of its own.
 */
package com.selnenor.dittorulebased.client.api.exception;

public class InvalidLicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
