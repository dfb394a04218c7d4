package com.alvelix.t6868;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
