/*
 * Stand-in for the host simulator's G2S amount (com.radblue.*): cashable, promo and non-cash parts.
 */
package com.radblue.gsa.g2s.core.types;

/**
 * An immutable amount of three parts; its text is "cashable/promo/nonCash" in millicents.
 */
public final class G2sAmount {

    public static final G2sAmount ZERO = getInstance(0L, 0L, 0L);

    private final G2sMeterValue cashable;
    private final G2sMeterValue promo;
    private final G2sMeterValue nonCash;

    private G2sAmount(final G2sMeterValue cashable, final G2sMeterValue promo, final G2sMeterValue nonCash) {
        this.cashable = cashable;
        this.promo = promo;
        this.nonCash = nonCash;
    }

    public static G2sAmount getInstance(final long cashable, final long promo, final long nonCash) {
        return getInstance(G2sMeterValue.getInstance(cashable), G2sMeterValue.getInstance(promo), G2sMeterValue.getInstance(nonCash));
    }

    public static G2sAmount getInstance(final G2sMeterValue cashable, final G2sMeterValue promo, final G2sMeterValue nonCash) {
        return new G2sAmount(cashable, promo, nonCash);
    }

    public static G2sAmount getInstance(final G2sAmount other) {
        return new G2sAmount(other.cashable, other.promo, other.nonCash);
    }

    /**
     * @param text the form {@link #toString()} writes
     */
    public static G2sAmount valueOf(final String text) {
        final String[] parts = text.split("/");
        return getInstance(Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim()), Long.parseLong(parts[2].trim()));
    }

    public G2sMeterValue getCashableAmount() {
        return cashable;
    }

    public G2sMeterValue getPromoAmount() {
        return promo;
    }

    public G2sMeterValue getNonCashAmount() {
        return nonCash;
    }

    public G2sMeterValue getTotalAmount() {
        return cashable.addTo(promo).addTo(nonCash);
    }

    public G2sAmount add(final G2sAmount other) {
        return new G2sAmount(cashable.addTo(other.cashable), promo.addTo(other.promo), nonCash.addTo(other.nonCash));
    }

    public G2sAmount subtract(final G2sAmount other) {
        return new G2sAmount(cashable.subtractBy(other.cashable), promo.subtractBy(other.promo), nonCash.subtractBy(other.nonCash));
    }

    /**
     * @return true when any part of the other amount is larger than the same part of this one
     */
    public boolean isExceededBy(final G2sAmount other) {
        return other.cashable.greaterThan(cashable) || other.promo.greaterThan(promo) || other.nonCash.greaterThan(nonCash);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sAmount && obj.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return cashable + "/" + promo + "/" + nonCash;
    }
}
