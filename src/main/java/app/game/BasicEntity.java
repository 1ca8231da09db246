/*
 * An empty class whose only role is to be a GameEvent.
 */
package app.game;

public class BasicEntity implements GameEvent {
}
