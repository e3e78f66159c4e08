/*
 * Pairs a Wi-Fi ScanResult with a password string; the no-argument constructor leaves scanResult
 * null.
 */
package com.syvara.wificonnhelperlib.utils.bean;

import android.net.wifi.ScanResult;

public class WifiBeanConn {
    private String password = "";
    private ScanResult scanResult;

    public WifiBeanConn() {
    }

    /**
     * A null password passed here replaces the field's initial value.
     */
    public WifiBeanConn(String password, ScanResult scanResult) {
        this.password = password;
        this.scanResult = scanResult;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public String toString() {
        // The output includes the password text in single quotes, followed by the ScanResult's own
        // toString.
        return "WifiBeanConn{" + "password='" + password + '\'' + ", scanResult=" + scanResult + '}';
    }
}
