package unnamed;

import java.lang.reflect.Type;

public class CharacterSerializer implements ValueWriter, ValueReader {
  public final static CharacterSerializer INSTANCE = new CharacterSerializer();

  @Override
  public void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
    JsonWriter out = serializer.writer;

    Character value = (Character) object;

    if (value == null) {
      out.writeString("");
    } else {
      if (value.charValue() == 0) {
        out.writeString("\u0000");
      } else {
        out.writeString(value.toString());
      }
    }
  }

  @Override
  public int fastMatchToken() {
    return 4;
  }

  @Override
  public Object deserialize(JsonParser2 parser, Type type, Object fieldName) {
    Object value = parser.readValue();
    return value == null ? null : TypeConverter.toCharacter(value);
  }

}
