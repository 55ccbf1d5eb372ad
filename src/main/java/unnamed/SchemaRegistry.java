/*
 * Exposes two shared MapSchema instances that are created once at class load. The full one is
 * built by reflection from a class name, and the lite one is constructed directly.
 */
package unnamed;

public abstract class SchemaRegistry {
  public static final MapSchema fullSchema = loadFullSchema();
  public static final MapSchema liteSchema = new LiteMapSchema();

  public static MapSchema getFullSchema() {
    return fullSchema;
  }

  public static MapSchema getLiteSchema() {
    return liteSchema;
  }

  // Returns null when the full schema class is not on the classpath.
  public static MapSchema loadFullSchema() {
    try {
      // Any exception here yields null, including a missing constructor or a failed cast.
      return (MapSchema)
          Class.forName("androidx.datastore.preferences.protobuf.MapFieldSchemaFull")
              .getDeclaredConstructor()
              .newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
