/*
 * Value type for a track, identified by name alone: equals and hashCode use only the non-null
 * name, so two Tracks with the same name but different sizes or order are equal.
 * PriorityComparator sorts by order, highest first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Objects;

public class Track
{
    public final String name;
    public final String title;
    public final int width;
    public final int height;
    public final float scale;
    public final int order;
    public final String tag;
    public final String description;

    public Track(final String name, final String title, final int width,
                          final int height, final float scale, final int lines,
                          final int distance, final int order, final String tag,
                 final String description)
    {
        super();
        // requireNonNull throws NullPointerException for a null name, so equals and hashCode can
        // use the name without null checks.
        this.name = Objects.requireNonNull(name);
        this.title = title;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.order = order;
        this.tag = tag;
        this.description = description;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals a Track.
        if ((obj == null) || (obj.getClass() != Track.class))
        {
            return false;
        }
        // state check
        return ((Track) obj).name.equals(this.name);
    }

    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    public static final class PriorityComparator implements Comparator<Track>
    {
        @Override
        public int compare(final Track t1, final Track t2)
        {
            // Subtracting t1's order from t2's gives descending order: for orders 5 and 2, compare
            // returns 2 - 5 = -3, so the track with order 5 comes first.
            return t2.order - t1.order;
        }
    }
}
