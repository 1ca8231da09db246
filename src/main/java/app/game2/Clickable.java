/*
 * Declares no members of its own and only implements EventData.
 */
package app.game2;

public class Clickable implements EventData {

}
