/*
 * Declares one static int constant, _all, with the value 0, and nothing else.
 */
package com.brararel;

public class BR {
  public static final int _all = 0;
}
