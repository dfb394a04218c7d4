/*
 * One of three outcomes for an API call: success, error or dismissal.
 */
package com.alvelix.slauncher.android.lang;

public enum DismissableAPIStatus {
  success,
  error,
  dismiss
}
