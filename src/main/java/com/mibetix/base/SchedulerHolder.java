/*
 * Holds one process-wide scheduled executor with a single core thread, so submitted tasks run one
 * at a time.
 */
package com.mibetix.base;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class SchedulerHolder {
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    public static ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }
}
