/*
 * Empty public base type that ConfigWidget extends; it declares no state or behaviour.
 */
package unnamed;

public class BaseWidget {
}
