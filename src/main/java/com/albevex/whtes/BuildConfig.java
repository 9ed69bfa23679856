package com.albevex.whtes;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
