/*
 * One of three outcomes for an API call: success, error or cancellation.
 */
package com.alvelix.slauncher.android.lang;

public enum CancelableAPIStatus {
  success,
  error,
  cancel,
}
