package unnamed;

/**
 * An int that a final field can hand around and change.
 */
public final class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
