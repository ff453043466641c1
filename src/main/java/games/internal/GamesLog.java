/*
 * Static facade that forwards debug and warning messages, each optionally with a Throwable, to one
 * shared logger tagged "Games", using the caller's class name as the per-message label.
 */
package games.internal;

import common.TagLogger;
import flags.ConfigValue;

public final class GamesLog {
  /**
   * Shared by every method here, so all output from these helpers carries the same tag.
   */
  private static final TagLogger logger = new TagLogger("Games");
  private static final ConfigValue<Boolean> playGamesDogfoodFlag = ConfigValue.of("games.play_games_dogfood", false);

  public static void logDebug(String className, String message) {
    logger.logDebug(className, message);
  }

  public static void logDebugWithError(String className, String message, Throwable error) {
    logger.logDebugWithError(className, message, error);
  }

  public static void logWarn(String className, String message) {
    logger.logWarn(className, message);
  }

  public static void logWarnWithError(String className, String message, Throwable error) {
    logger.logWarnWithError(className, message, error);
  }
}
