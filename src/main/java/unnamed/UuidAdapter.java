/*
 * Maps UUID to and from its string form, with a JSON null standing for null; a malformed string
 * makes UUID.fromString throw IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;

final class UuidAdapter extends JsonValueAdapter {
   @Override
   public final Object read(JsonInput in) {
      if (in.peek() == JsonTokenType.NULL) {
         in.nextNull();
         return null;
      }
      return UUID.fromString(in.nextString());
   }

   @Override
   public final void write(JsonOutput out, Object value) throws IOException {
      UUID uuid = (UUID)value;
      out.value(uuid == null?null:uuid.toString());
   }
}
