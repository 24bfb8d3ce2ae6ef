package com.lanbebex.carzonrent.model;

import java.util.Map;

/**
 * A STOMP subscription: the destination subscribed to and the listener its messages go to.
 */
public class Subscription {

    private final String destination;
    private final SubscriptionLister listener;

    public Subscription(String destination, SubscriptionLister listener) {
        this.destination = destination;
        this.listener = listener;
    }

    public String getDestination() {
        return destination;
    }

    public SubscriptionLister getListener() {
        return listener;
    }

    public interface SubscriptionLister {
        void onMessage(Map<String, String> headers, String body);
    }
}
