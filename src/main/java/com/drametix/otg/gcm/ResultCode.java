/*
 * Two outcome states, OK or ERROR, kept in a Result's code field.
 */
package com.drametix.otg.gcm;

public enum ResultCode {
  OK, ERROR
}
