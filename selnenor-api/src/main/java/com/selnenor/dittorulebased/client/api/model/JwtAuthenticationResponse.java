/*
 * Sign-in answer carrying the signed token; the type is fixed at Bearer, the scheme
 * JwtAuthenticationFilter expects.
 */
package com.selnenor.dittorulebased.client.api.model;

public class JwtAuthenticationResponse {

    private String accessToken;
    private String tokenType = "Bearer";

    public JwtAuthenticationResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() { return accessToken; }
    public String getTokenType() { return tokenType; }

}
