/*
 * Stand-in for the host simulator's smart card device status binding (com.radblue.*).
 */
package com.radblue.gsa.g2s.datamodel.bindings.smartcard;

/**
 * The status a smart card device reports for the card it holds.
 */
public final class SmartCardDeviceStatus {

    private final String serialNumber;
    private final String idNumber;

    public SmartCardDeviceStatus(final String serialNumber, final String idNumber) {
        this.serialNumber = serialNumber;
        this.idNumber = idNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
