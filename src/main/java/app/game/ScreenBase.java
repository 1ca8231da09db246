/*
 * Empty base type that ScreenImpl extends; it declares no members.
 */
package app.game;

public class ScreenBase {
}
