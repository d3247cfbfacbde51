/*
 * Mutable holder for four integer settings of a license check, with getters, setters and a
 * toString that prints every field for logging.
 */
package com.gallanor.avocado.lib.net;

public class LicenseCheckBean {
    /**
     * Field names keep their underscore form; the code gives no units for these values, and each
     * is 0 until its setter is called.
     */
    private int expires_in;
    private int polling_time;
    private int retry_time;
    private int retry_count;

    public int getExpires_in() {
        return expires_in;
    }

    public int getPolling_time() {
        return polling_time;
    }

    public int getRetry_count() {
        return retry_count;
    }

    public int getRetry_time() {
        return retry_time;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public void setPolling_time(int polling_time) {
        this.polling_time = polling_time;
    }

    public void setRetry_count(int retry_count) {
        this.retry_count = retry_count;
    }

    public void setRetry_time(int retry_time) {
        this.retry_time = retry_time;
    }

    @Override
    public String toString() {
        return "LicenseCheckBean{" +
                "expires_in=" + expires_in +
                ", polling_time=" + polling_time +
                ", retry_time=" + retry_time +
                ", retry_count=" + retry_count +
                '}';
    }
}
