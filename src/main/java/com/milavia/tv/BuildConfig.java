package com.milavia.tv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
