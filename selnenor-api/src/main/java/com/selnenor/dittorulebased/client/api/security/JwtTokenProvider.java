package com.selnenor.dittorulebased.client.api.security;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Signs tokens whose subject is the signed-in principal's name (user name and type), with the
 * secret and lifetime of app.jwtSecret and app.jwtExpirationInMs.
 */
@Component
public class JwtTokenProvider {

    private final Key key;
    private final long expirationInMs;

    public JwtTokenProvider(@Value("${app.jwtSecret}") String secret, @Value("${app.jwtExpirationInMs}") long expirationInMs) {
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        this.expirationInMs = expirationInMs;
    }

    public String generateToken(Authentication authentication) {
        Date now = new Date();
        return Jwts.builder().setSubject(authentication.getName()).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expirationInMs)).signWith(key).compact();
    }

    /**
     * The token's subject; a token that is expired, badly signed or malformed throws.
     */
    public String getUsernameFromJWT(String token) {
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
    }

}
