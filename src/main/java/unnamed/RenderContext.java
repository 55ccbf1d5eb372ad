package unnamed;

/**
 * State of one render pass over the scene graph.
 */
public class RenderContext {
}
