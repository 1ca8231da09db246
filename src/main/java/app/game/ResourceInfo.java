/*
 * Pairs an asset name pattern with the type code that ResourceRef checks when building keys.
 */
package app.game;

public final class ResourceInfo {
   public String assetName;
   public int typeCode;
}
