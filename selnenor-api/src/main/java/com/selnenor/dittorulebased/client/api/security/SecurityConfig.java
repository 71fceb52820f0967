/*
 * Supplies the password check used at sign-in and the filter chain for every other request.
 * Sign-in goes through the AuthenticationManager, which loads the user and compares the password.
 * Later requests are authenticated by JwtAuthenticationFilter, placed ahead of Spring's form-login
 * filter. Refusals of either kind go to the MVC exception resolver rather than to Spring
 * Security's default responses.
 */
package com.selnenor.dittorulebased.client.api.security;

import com.selnenor.dittorulebased.client.api.service.UserDetailsServiceImpl;
import com.selnenor.dittorulebased.client.api.service.UserServiceImpl;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * Stateless: each request authenticates by its Bearer token. Sign-in and the OpenAPI page are open;
 * the rest asks for a user, and @PreAuthorize checks the roles. Every refusal is answered by
 * GlobalExceptionHandler.
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    @Bean
    public AuthenticationManager authenticationManager(UserDetailsServiceImpl userDetailsService, UserServiceImpl userService) {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        // The encoder must be the one that produced the stored password hashes, or every sign-in
        // fails.
        provider.setPasswordEncoder(userService.passwordEncoder());
        return new ProviderManager(provider);
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, JwtAuthenticationFilter jwtAuthenticationFilter,
            @Qualifier("handlerExceptionResolver") HandlerExceptionResolver resolver) throws Exception {
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests()
                .antMatchers("/auth/signin", "/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html").permitAll()
                .anyRequest().authenticated().and()
                .exceptionHandling()
                .authenticationEntryPoint((request, response, exception) -> resolver.resolveException(request, response, null,
                        new AccessDeniedException(exception.getMessage(), exception)))
                .accessDeniedHandler((request, response, exception) -> resolver.resolveException(request, response, null, exception)).and()
                .addFilterBefore(jwtAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }

}
