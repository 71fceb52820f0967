/*
 * Runs once per request, ahead of the authorization rules in SecurityConfig. A request without a
 * Bearer header passes on unauthenticated and is refused later if its path needs a user. A token
 * that fails to parse, or whose user cannot be loaded, ends the request here, with the resolver
 * writing the answer instead of the chain.
 */
package com.selnenor.dittorulebased.client.api.security;

import com.selnenor.dittorulebased.client.api.service.UserDetailsServiceImpl;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * Authenticates a request by its "Authorization: Bearer" token, loading the token's user through
 * UserDetailsServiceImpl. A bad token is answered by GlobalExceptionHandler.
 */
@Component
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private final JwtTokenProvider tokenProvider;
    private final UserDetailsServiceImpl userDetailsService;
    private final HandlerExceptionResolver resolver;

    public JwtAuthenticationFilter(JwtTokenProvider tokenProvider, UserDetailsServiceImpl userDetailsService,
            @Qualifier("handlerExceptionResolver") HandlerExceptionResolver resolver) {
        this.tokenProvider = tokenProvider;
        this.userDetailsService = userDetailsService;
        this.resolver = resolver;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // The match is case-sensitive and includes the space, so substring(7) drops exactly the
        // seven characters of "Bearer ".
        if (header != null && header.startsWith("Bearer ")) {
            try {
                UserDetails user = userDetailsService.loadUserByUsername(tokenProvider.getUsernameFromJWT(header.substring(7)));
                if (user != null) {
                    // No credentials are kept because the token already proved identity; the
                    // authorities carry the roles that @PreAuthorize checks.
                    SecurityContextHolder.getContext().setAuthentication(
                            new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
                }
            } catch (Exception e) {
                resolver.resolveException(request, response, null, e);
                // Returning stops the chain so nothing writes over the error response; ApiTest
                // expects 401 for an expired token and 403 for a bad signature.
                return;
            }
        }
        filterChain.doFilter(request, response);
    }

}
