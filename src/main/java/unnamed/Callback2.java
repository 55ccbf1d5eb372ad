package unnamed;

/** The callback type a RequestSender is handed (the TV screens' scene transitions now use ActivityOptionsCompat). */
public interface Callback2 {}
