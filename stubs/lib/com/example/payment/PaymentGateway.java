package com.example.payment;

/**
 * Stand-in for the outside payment service, which can't be had here. Every payment answers
 * unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
public final class PaymentGateway {

    public interface Callback {
        void onResult(boolean paid, String message);
    }

    private static boolean paid;

    private PaymentGateway() { }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Asks for a payment of amount for the order and answers through the callback. */
    public static void pay(String orderId, int amount, Callback callback) {
        callback.onResult(paid, paid ? "Paid " + amount + " for " + orderId : "Payment service unavailable");
    }
}
