/*
 * Loads the shared environment, preferring "environment.pub" and falling back to "environment".
 */
package com.obratix.android.buvid;

public class PublicEnvLoader {

  static BuvidInfo loadEnvironment() {
    return PublicEnvReader.readEnv("environment","environment.pub");
  }
}
