/*
 * Empty interface declaring no members; implementing it adds no methods.
 */
package app.game;

public interface Marker
{
}
