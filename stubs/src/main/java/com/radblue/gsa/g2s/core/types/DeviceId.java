/*
 * Stand-in for the host simulator's G2S device identifier (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types;

/**
 * A G2S device identifier; -1 stands for all devices.
 */
public final class DeviceId {

    public static final DeviceId FIRST = new DeviceId(1);

    private static final int ALL = -1;

    private final int value;

    private DeviceId(final int value) {
        this.value = value;
    }

    public static DeviceId getInstance(final long value) {
        return new DeviceId((int) value);
    }

    public int getValue() {
        return value;
    }

    public boolean isAll() {
        return value == ALL;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DeviceId && ((DeviceId) obj).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
