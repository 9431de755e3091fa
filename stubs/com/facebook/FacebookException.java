/*
 * Stand-in for the Facebook sign-in SDK: an error of a login or request.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
