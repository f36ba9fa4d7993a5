/*
 * Record of a setup type string, its value and last update time; the nested AppSetupType has one
 * constant whose value is "AppSetup".
 */
package com.norlerel.androidui.model.domain;

import java.util.Date;

public class AppSetupHistory {

    public String type;
    public String value;
    public Date lastUpdate;

    public enum AppSetupType {

        AppSetup("AppSetup");

        public String value;

        AppSetupType(String value) {
            this.value = value;
        }

    }

}
