package com.peldazo.eshowmedia.model;

import java.io.Serializable;

/**
 * A receiver found by the search: its address and the name it announces.
 */
public class DeviceModel implements Serializable {
    public String ipAddress;
    public String name;

    public DeviceModel(String ipAddress, String name) {
        this.ipAddress = ipAddress;
        this.name = name;
    }
}
