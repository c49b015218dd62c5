package unnamed;

public final class BundleIntBuilder<K extends BundleBuilder<K>> extends BundleValueBuilder<K> {
    BundleIntBuilder(K K, String str) {
        super(K, str);
    }

    /**
     * Writes the int under this builder's key and returns the parent builder, so calls can chain.
     */
    public K putInt2(int i) {
        this.builder.getBundle().putInt(this.key, i);
        return this.builder;
    }
}
