/*
 * Runs requests on worker threads that all take from one shared priority queue. addRequest records
 * a request in a tracking set, stamps it with a rising sequence number and queues it. A worker
 * takes the first request in priority order and runs doRequest unless it is canceled, sending any
 * throwable to the request's error method. The worker then removes the request from the set.
 * Cancellation only marks tracked requests, so they are dropped when taken. The single lazily
 * created instance starts its workers in its constructor.
 */
package com.baidu.iot.sdk.net;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private static final int DEFAULT_THREAD_POOLS_SIZE = 3;

    /**
     * Guarded by synchronizing on itself; holds requests from addRequest until a worker finishes
     * or drops them, so cancelRequest reaches both queued and running ones.
     */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    private final PriorityBlockingQueue<Request<?>> mRequestQueue = new PriorityBlockingQueue<Request<?>>();

    /**
     * incrementAndGet makes the first sequence 1; later requests get higher numbers, so equal
     * priorities run first come, first served.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    private int mThreadPoolSize = DEFAULT_THREAD_POOLS_SIZE;

    private RequestThread[] mRequestThreads;

    private static volatile RequestQueue mInstance;

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    public static RequestQueue getInstance() {
        if (mInstance == null) {
            synchronized (RequestQueue.class) {
                if (mInstance == null) {
                    mInstance = new RequestQueue();
                }
            }
        }
        return mInstance;
    }

    private RequestQueue() {
        start();
    }

    public void start() {
        start(DEFAULT_THREAD_POOLS_SIZE);
    }

    public void start(int poolSize) {
        // No-op while workers exist, so a pool size passed here only takes effect after stop.
        if (mRequestThreads == null) {
            mThreadPoolSize = poolSize;
            mRequestThreads = new RequestThread[mThreadPoolSize];
            for (int i = 0; i < mThreadPoolSize; i++) {
                mRequestThreads[i] = new RequestThread();
                mRequestThreads[i].start();
            }
        }
    }

    public void stop() {
        for (int i = 0; i < mThreadPoolSize; i++) {
            mRequestThreads[i].quit();
        }

        mRequestThreads = null;

        // Marks every tracked request canceled; queued ones stay in the queue and are dropped if
        // workers are started again.
        cancelRequest(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public <T> void addRequest(Request<T> request) {
        if (request != null) {
            synchronized (mCurrentRequests) {
                mCurrentRequests.add(request);
            }

            // The sequence is set before queueing because the priority queue compares it on
            // insertion.
            request.setSequence(mSequenceGenerator.incrementAndGet());

            mRequestQueue.add(request);
        }
    }

    public void cancelRequest(RequestFilter filter) {
        synchronized (mCurrentRequests) {
            Iterator<Request<?>> it = mCurrentRequests.iterator();
            while (it.hasNext()) {
                Request<?> r = it.next();
                if (filter.apply(r)) {
                    r.cancel();
                }
            }
        }
    }

    private class RequestThread extends Thread {

        private boolean isQuit;

        @Override
        public void run() {
            for (; ; ) {
                Request<?> request = null;

                try {
                    request = mRequestQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt without quit is ignored and the worker keeps waiting.
                    if (isQuit) {
                        return;
                    }
                    continue;
                }

                // Canceled requests are dropped without any callback; every request taken, run or
                // dropped, is untracked below.
                if (request != null && !request.isCanceled()) {
                    try {
                        request.doRequest();
                    } catch (Throwable t) {
                        request.error(t);
                    }
                }

                synchronized (mCurrentRequests) {
                    mCurrentRequests.remove(request);
                }
            }
        }

        /**
         * The flag is set before interrupting so the catch in run sees it and returns.
         */
        public void quit() {
            isQuit = true;
            interrupt();
        }
    }
}
