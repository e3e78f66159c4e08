/*
 * Pairs a Wi-Fi ScanResult with a boolean connect flag. The no-argument constructor leaves connect
 * false and scanResult null.
 */
package com.syvara.wificonnhelperlib.utils.bean;

import android.net.wifi.ScanResult;

public class WifiBean {
    private boolean connect;
    private ScanResult scanResult;

    public WifiBean() {
    }

    public WifiBean(boolean connect, ScanResult scanResult) {
        this.connect = connect;
        this.scanResult = scanResult;
    }

    public boolean getConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public String toString() {
        // Labels the flag isConnect in the output and prints the ScanResult through its own
        // toString.
        return "WifiBean{" + "isConnect=" + connect + ", scanResult=" + scanResult + '}';
    }
}
