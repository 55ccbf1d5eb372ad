// Stand-in for the tutorial overlay library's guide listener (the library is served by no
// registry); the app imports it from package unnamed. onShowed runs when a tour appears,
// onRemoved when its last page is closed.
package unnamed;

public interface ContentListener {
    void onShowed(AccountEvent controller);

    void onRemoved(AccountEvent controller);
}
