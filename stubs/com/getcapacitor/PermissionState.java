// Stand-in for Capacitor's PermissionState (see README): the states this project reads.
package com.getcapacitor;

public enum PermissionState { GRANTED, PROMPT }
