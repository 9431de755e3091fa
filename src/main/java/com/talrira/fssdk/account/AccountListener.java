/*
 * Callbacks through which an account implementation reports login success, cancel, error and
 * logout for an account ID, along with data write and read results and general account events.
 * FacebookAccount reports success with status 103 and errors with code 3.
 */
package com.talrira.fssdk.account;

public interface AccountListener 
{
    public void onLoginSuccess(AccountManager.AccountID accountID, int status);
    public void onLoginCancelled(AccountManager.AccountID accountID);
    public void onLoginError(AccountManager.AccountID accountID, int errorCode);
    public void onLogout(AccountManager.AccountID accountID);
    public void onDataWrite(boolean success);
    public void onDataRead(int status, String key, String data);
    public void onEvent(AccountManager.AccountEvent event);
}
