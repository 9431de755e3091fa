/*
 * Stand-in for the Supersonic mediation SDK: the placement a rewarded video was watched in.
 */
package com.supersonic.mediationsdk.model;

public class Placement {
}
