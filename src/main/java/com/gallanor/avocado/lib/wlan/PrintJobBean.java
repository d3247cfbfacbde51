/*
 * Holds the print_job params as fields with setters only. Each setter stores its argument
 * unchanged, with no range checks, so zero, negative or null values are kept as given.
 */
package com.gallanor.avocado.lib.wlan;

/**
 * The params of print_job.
 */
public class PrintJobBean {
    /**
     * Fields never set keep Java's defaults: 0 for the ints and null for the strings.
     */
    private int file_size;
    private int copies;
    private int channel;
    private int file_type;
    private int job_type;
    private String account;
    private String file_name;
    private int send_time;
    private String os;
    private String plugin_ver;

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setJob_type(int job_type) {
        this.job_type = job_type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setSend_time(int send_time) {
        this.send_time = send_time;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlugin_ver(String plugin_ver) {
        this.plugin_ver = plugin_ver;
    }
}
