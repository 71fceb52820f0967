package com.selnenor.dittorulebased.client.api.model;

import org.springframework.http.HttpStatus;

/**
 * The body of every answer: its status, a message, the data and, on an error, the error's text.
 */
public class ApiResponse<T> {

    private HttpStatus status;
    private String message;
    private T data;
    private String error;

    public ApiResponse(HttpStatus status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public ApiResponse(HttpStatus status, String message, T data, String error) {
        this(status, message, data);
        this.error = error;
    }

    public HttpStatus getStatus() { return status; }
    public String getMessage() { return message; }
    public T getData() { return data; }
    public String getError() { return error; }

}
