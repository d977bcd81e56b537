/*
 * Serializable holder for the app version, OS version, serial, device and regid strings.
 */
package com.app.spacebarlk.sidadiya.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String app_version;
    public String os_version;
    public String serial;
    public String device;
    public String regid;

}
