/*
 * Two environments, each carrying a fixed lowercase string that getValue returns.
 */
package app.config;

public enum Environment {
  PRODUCTION("production"),
  DEVELOPMENT("development");

  private final String value;

  public final String getValue() {
    return this.value;
  }

  Environment(String value) {
    this.value = value;
  }
}
