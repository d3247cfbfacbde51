package com.gallanor.avocado.lib.wlan;

/**
 * set_prop params for the printer's auto-off time in minutes.
 */
public class SleepTimeBean {
    private int off_interval;

    public void setOff_interval(int off_interval) {
        this.off_interval = off_interval;
    }
}
