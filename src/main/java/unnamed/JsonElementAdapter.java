/*
 * Converts any JSON value to and from a JsonNode tree by recursive descent. readTree dispatches on
 * the peeked token, building JsonScalar, JsonList and JsonMap nodes and calling itself for each
 * array element and object member. writeTree walks such a tree back out, emitting a JSON null for
 * both a Java null and JsonNothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

final class JsonElementAdapter extends JsonValueAdapter {

    @Override
    public final Object read(JsonInput in) {
        return readTree(in);
    }

    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        this.writeTree(out, (JsonNode) value);
    }

    private JsonNode readTree(JsonInput in) {
        Object value;
        switch (in.peek()) {
            case NUMBER:
                // Numbers are read as their text and wrapped in LazyNumber, so no conversion to a
                // double or long happens at read time.
                String number = in.nextString();
                value = new JsonScalar(new LazyNumber(number));
                break;
            case BOOLEAN:
                value = new JsonScalar(in.nextBoolean());
                break;
            case STRING:
                value = new JsonScalar(in.nextString());
                break;
            case NULL:
                in.nextNull();
                value = JsonNothing.INSTANCE;
                break;
            case BEGIN_ARRAY:
                JsonList list = new JsonList();
                value = list;
                in.beginArray();

                while (in.hasNext()) {
                    list.add(this.readTree(in));
                }

                in.endArray();
                break;
            case BEGIN_OBJECT:
                JsonMap map = new JsonMap();
                value = map;
                in.beginObject();

                while (in.hasNext()) {
                    map.put(in.nextName(), this.readTree(in));
                }

                in.endObject();
                break;
            default:
                // Reached for tokens that cannot start a value, such as END_OBJECT.
                throw new IllegalArgumentException();
        }

        return (JsonNode) value;
    }

    private void writeTree(JsonOutput out, JsonNode node) throws IOException {
        if(node != null && !(node instanceof JsonNothing)) {
            if(node instanceof JsonScalar) {
                JsonScalar scalar = node.asScalar();
                // A scalar's kind comes from the runtime type of its held value, tested as Number,
                // then Boolean; anything else is written as a string.
                if(scalar.value instanceof Number) {
                    out.value(scalar.getNumber());
                } else if(scalar.value instanceof Boolean) {
                    out.value(scalar.getBoolean());
                } else {
                    out.value(scalar.getString());
                }
            } else if(node instanceof JsonList) {
                out.beginArray();
                if(!(node instanceof JsonList)) {
                    throw new IllegalStateException("This is not a JSON Array.");
                }

                for (JsonNode nestedValue : (JsonList) node) {
                    this.writeTree(out, nestedValue);
                }

                out.endArray();
            } else {
                if(!(node instanceof JsonMap)) {
                    throw new IllegalArgumentException("Couldn\'t write " + node.getClass());
                }

                out.beginObject();
                if(!(node instanceof JsonMap)) {
                    throw new IllegalStateException("Not a JSON Object: " + node);
                }

                // Members are written in the iteration order of the map behind members, so output
                // order depends on that map's type.
                for (Map.Entry<String, JsonNode> entry : ((JsonMap) node).members.entrySet()) {
                    out.name(entry.getKey());
                    this.writeTree(out, entry.getValue());
                }

                out.endObject();
            }
        } else {
            out.nullValue();
        }

    }
}
