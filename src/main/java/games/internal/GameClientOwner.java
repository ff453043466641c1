/*
 * A ClientBase subclass that only stores the GamesClient it is built with.
 */
package games.internal;

import base.ClientBase;

final class GameClientOwner extends ClientBase {
  private final GamesClient owner;

  GameClientOwner(GamesClient owner) {
    this.owner = owner;
  }
}
