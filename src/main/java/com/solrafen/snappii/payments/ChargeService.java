package com.solrafen.snappii.payments;

/**
 * Takes a payment of the given details from a payment processor.
 */
public interface ChargeService<T> {

    /**
     * May throw any exception, so callers must catch Exception, not a narrower type.
     */
    T charge(PaymentDetails paymentDetails) throws Exception;
}
