/*
 * Holds a name, description and level; it has no behaviour of its own.
 */
package app.game2;

public final class NamedRef {
	public String name;
	public String description;
	public int level;
}
