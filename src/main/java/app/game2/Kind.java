/*
 * Pairs an id with a name; Variant.displayName passes the name to GameUtil.replaceAll and picks
 * its number format by id.
 */
package app.game2;

public final class Kind {

    public int id;

    public String name;

}
