/*
 * T is the params type, such as PrintJobBean, ApPwdBean or SleepTimeBean. id is the only field
 * with a getter, so it is the only value that can be read back.
 */
package com.gallanor.avocado.lib.wlan;

/**
 * A request to the printer: {"method":…,"id":…,"params":…}.
 */
public class PrintJobEvent<T> {
    private String method;
    private int id;
    private T params;

    public void setMethod(String method) {
        this.method = method;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
