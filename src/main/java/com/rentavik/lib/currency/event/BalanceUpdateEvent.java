/*
 * Holds one balance change as a new and an old integer balance that are fixed at construction; the
 * getters are private, so code outside the class sees the values through toString.
 */
package com.rentavik.lib.currency.event;

/**
 * Immutable. The constructor takes the new balance first and the old one second.
 */
public final class BalanceUpdateEvent {

           private final int newBalance;
           private final int oldBalance;

           /**
            * Both parameters are int, so passing them in the wrong order still compiles.
            */
           public BalanceUpdateEvent(final int newBalance, final int oldBalance) {
                    this.newBalance = newBalance;
                    this.oldBalance = oldBalance;
           }

           private int getNewBalance() {
                    return this.newBalance;
           }

           private int getOldBalance() {
                    return this.oldBalance;
           }

           @Override
           public String toString() {
                    // For example, new BalanceUpdateEvent(5, 3) prints BalanceUpdateEvent
                    // [mNewBalance=5, mOldBalance=3].
                    return "BalanceUpdateEvent [mNewBalance=" + this.newBalance + ", mOldBalance=" + this.oldBalance + "]";
           }

}
