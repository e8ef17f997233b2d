/*
 * Stand-in for the host simulator's SCAP response type (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.scap;

/**
 * A SCAP message sent from the card server to the EGM.
 */
public interface ScapResponse {

    String getHostMsgHint();

    byte[] toByteArray();
}
