package unnamed;

public class LiteSchema implements Schema2 {
}
