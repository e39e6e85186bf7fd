package com.valdatra.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/** A new id for each notification the app posts, so one does not replace another. */
public class NotificationID {

    private static final AtomicInteger next = new AtomicInteger(1);

    public static int getID() {
        return next.getAndIncrement();
    }
}
