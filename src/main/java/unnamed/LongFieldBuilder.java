/*
 * Writes a long under this field's key into the parent's editor and returns the parent for
 * chaining.
 */
package unnamed;

public final class LongFieldBuilder<T extends EditorHelper<T>> extends PrefEditorField<T> {
    LongFieldBuilder(T parent, String fieldName) {
        super(parent, fieldName);
    }

    public T put(long value) {
        editorHelper.getEditor().putLong(key, value);
        return editorHelper;
    }
}
