/*
 * A serializable type with no fields or methods of its own.
 */
package com.raltelio.free.game;

import java.io.Serializable;

class GameState implements Serializable {
}
