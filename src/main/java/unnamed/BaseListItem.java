package unnamed;

/**
 * Marker of serialize filters.
 */
public interface BaseListItem {
}
