/*
 * A type record that links identifying and ranking data to its BattleContext entries.
 */
package app.game;

public final class EntityType {
   public int typeId;
   public byte category;
   public String displayName;
   public BattleContext[] entities;
   public int priority;
   public int speed;
   public String[] stateNames;
}
