/*
 * Stand-in for the host simulator's link to a SCAP card server (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.scap;

/**
 * A card server that answers SCAP messages; registered as a platform service.
 */
public interface ScapCardServer {

    /**
     * @param idNumber the card's id number
     * @param hint the message hint
     * @param request the message bytes
     * @return the answer's bytes
     */
    byte[] send(String idNumber, String hint, byte[] request);
}
