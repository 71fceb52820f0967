/*
 * Boots the Spring Boot API with @Async enabled and supplies the named pool that asynchronous
 * evaluation work runs on.
 */
package com.selnenor.dittorulebased.client.api;

import java.util.concurrent.Executor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@SpringBootApplication
@EnableAsync
public class DittoApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(DittoApiApplication.class, args);
    }

    /**
     * Runs the evaluations of EvaluationServiceImpl.
     */
    @Bean(name = "asyncExecutor")
    public Executor asyncExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Two threads serve at first; a third and fourth start only once 100 tasks are queued, and
        // a task arriving when all four are busy and the queue is full is rejected.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(4);
        executor.setQueueCapacity(100);
        executor.setThreadNamePrefix("Evaluation-");
        executor.initialize();
        return executor;
    }

}
