/*
 * An empty final class with no fields or methods.
 */
package app.game2;

public final class ConstantsHolder {
}
