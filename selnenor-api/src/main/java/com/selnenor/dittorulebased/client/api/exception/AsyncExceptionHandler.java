/*
 * Turns an exception escaping a void @Async method into one error log entry: the method name, the
 * exception's message and its stack traces as Log.getAllStackTraces renders them; the call's
 * arguments are not logged.
 */
package com.selnenor.dittorulebased.client.api.exception;

import com.selnenor.configuration.Log;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.stereotype.Component;

/**
 * Logs what an @Async method without a result threw.
 */
@Component
public class AsyncExceptionHandler implements AsyncUncaughtExceptionHandler {

    static Logger logger = LogManager.getLogger(AsyncExceptionHandler.class.getName());

    @Override
    public void handleUncaughtException(Throwable throwable, Method method, Object... params) {
        logger.error(method.getName() + ": " + throwable.getMessage() + Log.getAllStackTraces(throwable));
    }

}
