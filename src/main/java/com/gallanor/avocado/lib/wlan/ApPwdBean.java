package com.gallanor.avocado.lib.wlan;

/**
 * set_prop params for the printer's access point password.
 */
public class ApPwdBean {
    private String ap_pwd;

    public void setAp_pwd(String ap_pwd) {
        this.ap_pwd = ap_pwd;
    }
}
