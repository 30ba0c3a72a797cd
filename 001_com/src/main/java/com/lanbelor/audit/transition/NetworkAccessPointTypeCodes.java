/*
 * Integer constants 1 to 5 give the forms a network access point can take, from machine name to
 * URI.
 */
package com.lanbelor.audit.transition;

public class NetworkAccessPointTypeCodes {
    public static final int MACHINE_NAME = 1;
    public static final int IP_ADDRESS = 2;
    public static final int TELEPHONE_NUMBER = 3;
    public static final int EMAIL = 4;
    public static final int URI = 5;
}
