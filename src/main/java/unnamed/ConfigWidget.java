/*
 * Package-private BaseWidget subtype whose constructor takes four arguments but keeps none of
 * them.
 */
package unnamed;

final class ConfigWidget extends BaseWidget {

   ConfigWidget(SpriteField spriteField, Point point, int x, int y) {
      
   }
}
