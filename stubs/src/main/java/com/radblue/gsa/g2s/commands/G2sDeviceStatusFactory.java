/*
 * Stand-in for the host simulator's device status factory (com.radblue.*): a thin parent.
 */
package com.radblue.gsa.g2s.commands;

/**
 * Creates device status objects.
 */
public class G2sDeviceStatusFactory {

    public G2sDeviceStatusFactory() {
        super();
    }
}
