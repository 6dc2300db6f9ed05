/*
 * Hands out one shared thread pool per priority value, created on first request and kept for the
 * life of the process.
 */
package com.altero.pugpig.util;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Global background queues by priority: 2 high, 0 default, -2 low.
 */
public class Dispatch
{
    private static final HashMap<Integer, Queue> queues = new HashMap<>();

    public static synchronized Queue globalQueue(int priority)
    {
        Queue queue = queues.get(priority);
        if (queue == null)
        {
            // Thread priority is 5 plus the value, clamped to 1..10: 2 gives 7, -2 gives 3, 9
            // gives 10.
            queue = new Queue(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority)));
            queues.put(priority, queue);
        }
        return queue;
    }

    public static class Queue
    {
        private final ExecutorService executor;

        Queue(final int threadPriority)
        {
            // Cached pool, so tasks may run at the same time in no set order; daemon threads do
            // not keep the process alive.
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable);
                thread.setPriority(threadPriority);
                thread.setDaemon(true);
                return thread;
            });
        }

        public void post(Runnable runnable)
        {
            executor.execute(runnable);
        }
    }
}
