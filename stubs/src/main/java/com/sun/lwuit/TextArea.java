package com.sun.lwuit;

/**
 * Stand-in for LWUIT's TextArea: a text that is shown, as a Label is.
 */
public class TextArea extends Label {
}
