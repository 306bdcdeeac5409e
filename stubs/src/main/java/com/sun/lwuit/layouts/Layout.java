package com.sun.lwuit.layouts;

/**
 * Stand-in for LWUIT's Layout: the stand-in Container shows its components one below the other
 * whatever layout it is given.
 */
public class Layout {
}
