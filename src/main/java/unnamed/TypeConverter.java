package unnamed;

public abstract class TypeConverter {
    /**
     * A Character stays as it is; a string must hold one character, and an empty string gives
     * null.
     */
    public static Character toCharacter(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.length() == 0) {
                return null;
            }
            if (text.length() != 1) {
                throw new JsonException("can not cast to char, value : " + value);
            }
            return text.charAt(0);
        }
        throw new JsonException("can not cast to char, value : " + value);
    }
}
