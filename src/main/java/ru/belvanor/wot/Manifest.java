package ru.belvanor.wot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name is prefixed with the application id, not this Java package.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="ru.belvanor.vkvote" + ".permission.C2D_MESSAGE";
  }
}
