/*
 * Handles sign-in at POST /auth/signin. The validated LoginRequest is turned into a
 * username/password token and checked by Spring's AuthenticationManager. On success, the resulting
 * Authentication is stored in the current security context, and JwtTokenProvider builds a JWT from
 * it for the reply. A failed check throws out of authenticate, so no token is built, and
 * GlobalExceptionHandler turns the exception into an error reply.
 */
package com.selnenor.dittorulebased.client.api.controller;

import com.selnenor.dittorulebased.client.api.model.ApiResponse;
import com.selnenor.dittorulebased.client.api.model.JwtAuthenticationResponse;
import com.selnenor.dittorulebased.client.api.model.LoginRequest;
import com.selnenor.dittorulebased.client.api.security.JwtTokenProvider;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthController {

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private JwtTokenProvider jwtTokenProvider;


    /**
     * The swagger RequestBody only documents a sample payload for the API docs. The Spring
     * RequestBody on the parameter is what binds the JSON to LoginRequest.
     */
    @PostMapping("/signin")
    @RequestBody(
            content = @Content(examples = @ExampleObject(name = "Login Request sample",
                    summary = "loginRequest example",
                    value = "{\r\n" +
                            "    \"username\": \"test@mail.example\",\r\n" +
                            "    \"password\": \"password\"\r\n" +
                            "}")))
    public ApiResponse<JwtAuthenticationResponse> authenticateUser(@Valid @org.springframework.web.
            bind.annotation.RequestBody LoginRequest loginRequest) {
        // The principal passed on is whatever getContextName builds from the username and user
        // type, not the raw username. The user lookup behind the AuthenticationManager therefore
        // receives that combined value.
        Authentication authentication = authenticationManager.authenticate(
                new UsernamePasswordAuthenticationToken(
                        loginRequest.getContextName(loginRequest.getUsername(), loginRequest.getUserType()),
                        loginRequest.getPassword()
                )
        );

        // This makes the signed-in user visible to the rest of this request's processing.
        SecurityContextHolder.getContext().setAuthentication(authentication);

        // Reached only when authenticate returned without throwing, so the token is always built
        // from a successful Authentication.
        String jwt = jwtTokenProvider.generateToken(authentication);
        return new ApiResponse<>(HttpStatus.OK, "Login Successful", new JwtAuthenticationResponse(jwt));
    }


}
