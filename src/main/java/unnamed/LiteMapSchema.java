package unnamed;

public class LiteMapSchema implements MapSchema {
}
