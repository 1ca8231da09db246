/*
 * Builds a lookup key by putting an index into an asset name pattern in place of "#", and caches
 * the result after the first call.
 */
package app.game;

public final class ResourceRef {
   public ResourceInfo info;
   public int index;
   private String key;

   public final String getKey() {
      if (this.key == null) {
         // Codes 62, 64 and 70 treat the index as thousandths: index 1500 puts "1.5" in place of
         // "#", while other codes put "1500".
         if (this.info.typeCode != 62 && this.info.typeCode != 64 && this.info.typeCode != 70) {
            this.key = GameUtil.replaceAll(this.info.assetName, "#", String.valueOf(this.index));
         } else {
            float value = (float)this.index / 1000.0F;
            this.key = GameUtil.replaceAll(this.info.assetName, "#", String.valueOf(value));
         }
      }

      return this.key;
   }
}
