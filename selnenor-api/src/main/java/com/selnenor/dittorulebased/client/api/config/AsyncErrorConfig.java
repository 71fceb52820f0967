/*
 * Registers AsyncExceptionHandler with Spring as the handler for exceptions thrown by void @Async
 * methods. It does this by overriding the hook that AsyncConfigurerSupport exposes to a
 * configuration class.
 */
package com.selnenor.dittorulebased.client.api.config;

import com.selnenor.dittorulebased.client.api.exception.AsyncExceptionHandler;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;

@Configuration
public class AsyncErrorConfig extends AsyncConfigurerSupport {

    @Autowired
    private final AsyncExceptionHandler exceptionHandler = new AsyncExceptionHandler();

    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return exceptionHandler;
    }

}
