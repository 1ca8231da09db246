/*
 * Subclass of ScreenBase whose constructor takes a field, bounds and coordinates but stores none
 * of them.
 */
package app.game;

final class ScreenImpl extends ScreenBase {
	ScreenImpl(ParticleField field, Bounds bounds, int x, int y) {
	}
}
