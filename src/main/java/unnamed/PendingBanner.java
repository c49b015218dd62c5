package unnamed;

/**
 * A banner waiting to be shown over the search; the search tab keeps a reference to one, but
 * nothing shows it yet.
 */
public class PendingBanner {
}
