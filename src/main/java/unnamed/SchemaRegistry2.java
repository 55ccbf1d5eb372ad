package unnamed;

public abstract class SchemaRegistry2 {
  public static final Schema2 liteSchema = new LiteSchema();
  /**
   * Loaded once when the class initializes. It is null when the full runtime class is absent, so
   * getFullSchema throws rather than returning null.
   */
  public static final Schema2 fullSchema = loadFullSchema();

  public static Schema2 getFullSchema() {
    Schema2 schema = fullSchema;
    if (schema == null) {
      throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }
    return schema;
  }

  public static Schema2 getLiteSchema() {
    return liteSchema;
  }

  /**
   * Creates an instance of {@code ExtensionSchemaFull} by reflection. Returns {@code null} when
   * the class cannot be loaded or instantiated.
   */
  public static Schema2 loadFullSchema() {
    try {
      return (Schema2) Class.forName("androidx.datastore.preferences.protobuf.ExtensionSchemaFull")
          .getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
