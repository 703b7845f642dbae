/*
 * Base for prioritized, cancelable queued work: subclasses supply doRequest and error, and the
 * queue orders requests through compareTo using priority and an assigned sequence number.
 */
package com.baidu.iot.sdk.net;

public abstract class Request<T> implements Comparable<Request<T>> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private Priority mPriority = Priority.NORMAL;

    /**
     * Set by the queue when the request is added; ties between equal priorities are broken with
     * it.
     */
    private int mSequence;

    private boolean isCancel = false;

    public void cancel() {
        isCancel = true;
    }

    public boolean isCanceled() {
        return isCancel;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public Priority setPriority(Priority priority) {
        mPriority = priority;
        return mPriority;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    protected abstract void doRequest();

    protected abstract void error(Throwable t);

    // Higher priority first; equal priorities in order of sequence.
    @Override
    public int compareTo(Request<T> another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();

        // Example: HIGH (ordinal 2) against NORMAL (ordinal 1) gives 1 - 2 = -1, so HIGH sorts
        // first.
        return left == right ? mSequence - another.mSequence : right.ordinal() - left.ordinal();
    }

}
