/*
 * Stand-in for the host simulator's smart card log entry (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.types;

import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;

import java.util.Objects;

import org.w3c.dom.Element;

import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.W3CUtils;

/**
 * A log entry kept as attributes of an XML element.
 */
public class ScLogEntryImpl implements ScLogEntry {

    private static final String ATTR_NUMBER = "number";
    private static final String ATTR_DIRECTION = "direction";
    private static final String ATTR_ENTITY = "entity";
    private static final String ATTR_REQ_AMT = "req-amt";
    private static final String ATTR_TRANS_AMT = "trans-amt";
    private static final String ATTR_EXCEPTION = "exception";

    private final long number;
    private final ScDirection direction;
    private final String entity;
    private final G2sAmount reqAmt;
    private final G2sAmount transAmt;
    private final ScLogEntry.Exception exception;

    public ScLogEntryImpl(final long number, final ScDirection direction, final String entity, final G2sAmount reqAmt,
            final G2sAmount transAmt, final ScLogEntry.Exception exception) {
        this.number = number;
        this.direction = direction;
        this.entity = entity;
        this.reqAmt = reqAmt;
        this.transAmt = transAmt;
        this.exception = exception;
    }

    public ScLogEntryImpl(final Element root) {
        this(W3CUtils.getAttribute(root, ATTR_NUMBER, 0L),
                ScDirection.getInstance(W3CUtils.getAttribute(root, ATTR_DIRECTION)),
                W3CUtils.getAttribute(root, ATTR_ENTITY),
                G2sAmount.valueOf(W3CUtils.getAttribute(root, ATTR_REQ_AMT)),
                G2sAmount.valueOf(W3CUtils.getAttribute(root, ATTR_TRANS_AMT)),
                ScLogEntry.Exception.valueOf(W3CUtils.getAttribute(root, ATTR_EXCEPTION)));
    }

    @Override
    public long getNumber() {
        return number;
    }

    @Override
    public ScDirection getDirection() {
        return direction;
    }

    @Override
    public String getEntity() {
        return entity;
    }

    @Override
    public G2sAmount getReqAmt() {
        return reqAmt;
    }

    @Override
    public G2sAmount getTransAmt() {
        return transAmt;
    }

    @Override
    public ScLogEntry.Exception getException() {
        return exception;
    }

    @Override
    public int compareTo(final ScLogEntry other) {
        return Long.compare(number, other.getNumber());
    }

    @Override
    public void toXML(final XmlContentBuilder.XElement root) {
        root.addAttribute(ATTR_NUMBER, number);
        root.addAttribute(ATTR_DIRECTION, direction.getFacet());
        root.addAttribute(ATTR_ENTITY, entity);
        root.addAttribute(ATTR_REQ_AMT, reqAmt);
        root.addAttribute(ATTR_TRANS_AMT, transAmt);
        root.addAttribute(ATTR_EXCEPTION, exception.name());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ScLogEntryImpl)) {
            return false;
        }
        final ScLogEntryImpl other = (ScLogEntryImpl) obj;
        return number == other.number && direction == other.direction && Objects.equals(entity, other.entity)
                && Objects.equals(reqAmt, other.reqAmt) && Objects.equals(transAmt, other.transAmt) && exception == other.exception;
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, direction, entity, reqAmt, transAmt, exception);
    }
}
