/*
 * Turns any exception that escapes a controller into a ResponseEntity. Its body is an ApiResponse
 * holding the HTTP status, a fixed user-facing message and the exception's own message. A single
 * handler catches Exception and chooses the reply through an instanceof chain. Within that chain,
 * a subtype must be tested before any type it extends.
 */
package com.selnenor.dittorulebased.client.api.exception;

import com.selnenor.dittorulebased.client.api.model.ApiResponse;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.security.SignatureException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    /**
     * Maps any exception to an error response, with specific messages for
     * authentication, authorization, JWT and license errors
     *
     * @param ex To Determine Exception Type
     * @return ApiResponse<String> Determined Error Message
     */
    @ExceptionHandler({Exception.class})
    @ResponseBody

    public ResponseEntity<ApiResponse<String>> handleAuthenticationException(Exception ex) {

        // BadCredentialsException and AccountStatusException both extend AuthenticationException,
        // so they must stay ahead of the general AuthenticationException branch. Otherwise a wrong
        // password and a locked account would both get "Authentication Failed".
        if (ex instanceof BadCredentialsException) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body
                    (new ApiResponse<>(HttpStatus.UNAUTHORIZED,
                            "Username or Password is not valid", null, ex.getMessage()));
        } else if (ex instanceof AccountStatusException) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body
                    (new ApiResponse<>(HttpStatus.FORBIDDEN,
                            "The account is locked", null, ex.getMessage()));
        } else if (ex instanceof AccessDeniedException) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body
                    (new ApiResponse<>(HttpStatus.FORBIDDEN,
                            "You are not authorized to access this resource", null, ex.getMessage()));
        } else if (ex instanceof SignatureException) {
            // SignatureException and ExpiredJwtException come from the JWT library and do not
            // extend Spring's AuthenticationException, so their position relative to that branch
            // does not change the outcome. A bad signature gets 403, while an expired token gets
            // 401.
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body
                    (new ApiResponse<>(HttpStatus.FORBIDDEN, "The JWT signature is invalid", null, ex.getMessage()));
        } else if (ex instanceof ExpiredJwtException) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body
                    (new ApiResponse<>(HttpStatus.UNAUTHORIZED, "Expired JWT token", null, ex.getMessage()));
        } else if (ex instanceof AuthenticationException) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body
                    (new ApiResponse<>(HttpStatus.UNAUTHORIZED, "Authentication Failed", null, ex.getMessage()));
        } else if (ex instanceof InvalidLicenseException) {
            // License failures are answered with 403 and a prompt to check the license.
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body
                    (new ApiResponse<>(HttpStatus.FORBIDDEN,
                            "Please Check Your Ditto License", null, ex.getMessage()));
        }

        // Only the thrown object's own type is tested, never its cause. For example, a
        // CompletionException wrapping BadCredentialsException gets 500 and "Unknown Internal
        // Server Error" instead of 401.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body
                (new ApiResponse<>(HttpStatus.INTERNAL_SERVER_ERROR,
                        "Unknown Internal Server Error", null, ex.getMessage()));

    }
}
