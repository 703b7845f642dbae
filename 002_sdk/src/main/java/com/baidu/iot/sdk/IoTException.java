package com.baidu.iot.sdk;

/**
 * 自定义异常
 */

public class IoTException extends Throwable {


    /**
     * Extends Throwable rather than Exception, so it is checked and a catch of Exception does not
     * catch it.
     */
    public IoTException() {
        super();
    }

    /**
     * exception message.
     * @param message error message
     */
    public IoTException(String message) {
        super(message);
    }

    /**
     * exception throwable.
     * @param message error message
     * @param error error throwable
     */
    public IoTException(String message, Throwable error) {
        super(message, error);
    }
}
