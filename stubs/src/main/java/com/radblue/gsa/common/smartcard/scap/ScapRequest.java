/*
 * Stand-in for the host simulator's SCAP request type (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.scap;

/**
 * A SCAP message sent from the EGM to the card server.
 */
public interface ScapRequest {

    String getSmartCardMsgHint();

    byte[] toByteArray();
}
