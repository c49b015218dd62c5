/*
 * Writes an int with the parent editor's putInt under this field's key and returns the parent so
 * calls can chain.
 */
package unnamed;

public final class BundleIntBuilder<K extends EditorHelper<K>> extends PrefEditorField<K> {
    BundleIntBuilder(K parent, String fieldName) {
        super(parent, fieldName);
    }

    public K put(int value) {
        this.editorHelper.getEditor().putInt(this.key, value);
        return this.editorHelper;
    }
}
