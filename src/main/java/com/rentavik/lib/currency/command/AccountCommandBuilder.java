/*
 * Builds account commands on a single AccountCommand created with the builder. Callers may chain
 * withData first, then call one action method. That method stamps the action name and a fresh
 * random request id, then returns the command. All action methods return the same instance, so
 * calling a second one overwrites the action and id of the first.
 */
package com.rentavik.lib.currency.command;

import java.util.UUID;

final public class AccountCommandBuilder {

           private static final String FIND_ACCOUNT_ACTION = "FindAccount";
           private static final String LINK_ACCOUNTS_ACTION = "LinkAccounts";
           private static final String UPDATE_BALANCE_ACTION = "UpdateAccountBalance";
           private static final String SET_BALANCE_ACTION = "SetAccountBalance";

           /**
            * Shared by every call on this builder, so one builder yields exactly one command
            * object.
            */
           private final AccountCommand command = new AccountCommand();

           private void initCommand(final String action) {
                    command.setAction(action);
                    // A new random UUID is drawn on every call, so repeating an action method also
                    // replaces the request id.
                    command.setRequestId(UUID.randomUUID().toString());
           }

           private AccountCommandBuilder withFlag() {
                    // Flag value 1 replaces the default 0 from AccountCommand.
                    command.setFlag(1);
                    return this;
           }

           private AccountCommand updateBalance() {
                    initCommand(UPDATE_BALANCE_ACTION);
                    return command;
           }

          public AccountCommand findAccount() {
                    initCommand(FIND_ACCOUNT_ACTION);
                    return command;
           }

          public AccountCommandBuilder withData(final Object data) {
                    command.setData(data);
                    return this;
           }

          public AccountCommand linkAccounts() {
                    initCommand(LINK_ACCOUNTS_ACTION);
                    return command;
           }

          public AccountCommand setAccountBalance() {
                    initCommand(SET_BALANCE_ACTION);
                    return command;
           }

}
