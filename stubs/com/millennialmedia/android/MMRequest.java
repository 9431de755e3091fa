/*
 * Stand-in for the Millennial Media SDK: request details (none are set).
 */
package com.millennialmedia.android;

public class MMRequest {
}
