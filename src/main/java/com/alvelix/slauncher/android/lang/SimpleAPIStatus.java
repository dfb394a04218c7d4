/*
 * Two outcomes for an API call: success or error.
 */
package com.alvelix.slauncher.android.lang;

public enum SimpleAPIStatus {
  success,
  error,  
}
