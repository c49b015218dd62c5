package unnamed;

/**
 * Writes one preference key through the editor of its helper.
 *
 * @param <T> The helper that owns the editor.
 */
public abstract class PrefEditorField<T extends EditorHelper<T>> {

    protected final T editorHelper;

    protected final String key;

    public PrefEditorField(T editorHelper, String key) {
        this.editorHelper = editorHelper;
        this.key = key;
    }
}
