/*
 * Stand-in for the host simulator's G2S device classes (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.enums;

/**
 * G2S device classes.
 */
public enum DeviceClass {
    SMART_CARD
}
