/*
 * Process-wide singleton that runs submitted tasks one at a time, in submission order, on a single
 * background thread created with the instance.
 */
package com.norvinor.library.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    public void execute(Runnable command) {
        if (executor != null) {
            executor.execute(command);
        }
    }

    private static class InstanceHolder {
        final static TaskExecutor instance = new TaskExecutor();
    }
}
