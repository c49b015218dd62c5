package unnamed;

public final class BundleIntBuilder<K extends EditorHelper<K>> extends PrefEditorField<K> {
    BundleIntBuilder(K K, String str) {
        super(K, str);
    }

    /**
     * Writes the int under this builder's key and returns the parent builder, so calls can chain.
     */
    public K putInt2(int i) {
        this.editorHelper.getEditor().putInt(this.key, i);
        return this.editorHelper;
    }
}
