/*
 * Funnels tasks through one blocking queue into a shared thread pool. A caller gives a FutureTask
 * to execute, which puts it on the queue at once, or from a Timer thread after a delay in
 * milliseconds. A dispatcher runnable runs on one of the pool's own threads from the moment the
 * singleton is built. It takes tasks off the queue in an endless loop and submits them to the
 * executor. When the executor refuses a task, the rejection handler wraps it in a new FutureTask
 * and puts it back on the queue, so the dispatcher submits it again later.
 */
package com.ralreria.android.threadpool;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * Built eagerly when the class loads, so the pool and its dispatcher start on first use of
     * ThreadPoolManager.
     */
    private static ThreadPoolManager instance=new ThreadPoolManager();

    public static ThreadPoolManager getInstance(){
        return  instance;
    }

    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Holding queue shared by execute, the delayed Timer task and the rejection handler; its
     * default capacity is Integer.MAX_VALUE, so put does not wait for space in practice.
     */
    private LinkedBlockingQueue<Future<?>> service = new LinkedBlockingQueue<Future<?>>();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                FutureTask<?> futureTask = null;
                try {
                    // take blocks until a task is available; the cast works because every put in
                    // this class adds a FutureTask.
                    futureTask = (FutureTask<?>) service.take();
                } catch (InterruptedException e) {
                    // On interrupt futureTask stays null, nothing is submitted and the loop waits
                    // again.
                    e.printStackTrace();
                }
                if (futureTask != null) {
                    // This submit can itself be rejected, which sends the task back onto the queue
                    // through the handler.
                    threadPoolExecutor.execute(futureTask);
                }
            }
        }
    };

    private RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                // The rejected Runnable is wrapped with a null result so that the dispatcher's
                // FutureTask cast still holds.
                service.put(new FutureTask<Object>(r, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private ThreadPoolManager() {
        // Sizing: 4 core threads, at most 150 threads, extra idle threads end after 60 seconds,
        // and a 4-slot queue. By ThreadPoolExecutor rules a task beyond the busy core threads
        // first fills the 4 slots, then starts extra threads, and only with 150 threads busy and 4
        // queued does it reach the handler.
        threadPoolExecutor = new ThreadPoolExecutor(4, 150, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4),
                handler);
        // Starts the dispatcher loop, which then holds one pool thread for as long as the process
        // lives.
        threadPoolExecutor.execute(runnable);
    }
    public <T> void execute(final FutureTask<T> futureTask, Object delay) {
        // A null task is ignored.
        if (futureTask == null) {
            return;
        }
        try {
            if (delay != null) {
                // delay is a Long in milliseconds before the task is queued
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            service.put(futureTask);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, (long)delay);
            }else{
                // With no delay the task is queued directly and runs whenever the dispatcher next
                // takes it.
                service.put(futureTask);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
