/*
 * Declares a class with no members of its own that only implements Listener.
 */
package unnamed;

public class TaggedEntry implements Listener {}
