/*
 * Mutable command message made of an action name, a request id, a data payload and an integer
 * flag. The setters are public and the getters private, so other classes fill it in while only
 * this class can read the values.
 */
package com.rentavik.lib.currency.command;

public final class AccountCommand {

           private String action;
           private String requestId;
           private Object data;
           /**
            * Starts at 0 and changes only through setFlag.
            */
           private int flag = 0;

           private String getAction() {
                    return this.action;
           }

           private String getRequestId() {
                    return this.requestId;
           }

           private Object getData() {
                    return this.data;
           }

           private int getFlag() {
                    return this.flag;
           }

           public void setFlag(final int flag) {
                    this.flag = flag;
           }

           public void setData(final Object data) {
                    this.data = data;
           }

           public void setAction(final String action) {
                    this.action = action;
           }

           public void setRequestId(final String id) {
                    this.requestId = id;
           }

}
