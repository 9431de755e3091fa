/*
 * Carries the access token and e-mail from FacebookAccount to the account handler as the payload
 * of a login message. The constructor takes the token first, then the e-mail.
 */
package com.talrira.fssdk.account;

public class FacebookLoginObject
{
    String mEmail;
    String mFbToken;

    public FacebookLoginObject(String token, String email)
    {
        mEmail = email;
        mFbToken = token;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public String getFacebookToken()
    {
        return mFbToken;
    }
}
