/*
 * An immutable value built through its nested Builder. The setters store each property, and
 * build() checks that start and end were set before it copies all seven values into a new
 * DescriptorImpl; the getters then return them unchanged. The Builder holds start and end as boxed
 * Long, so a value that was never set stays null and differs from a real zero.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.QosTier;

import java.util.List;

/** The Descriptor built by builder(); start and end must be set, the rest may be null. */
final class DescriptorImpl extends Descriptor {

    private final List<LogEvent> items;
    private final String label;
    private final Integer count;
    private final long start;
    private final long end;
    private final PushConfig source;
    private final QosTier owner;

    private DescriptorImpl(Builder b) {
        this.items = b.items;
        this.label = b.label;
        this.count = b.count;
        // These lines unbox the builder's Long values; build() rejects a null start or end before
        // calling this private constructor, so the unboxing cannot meet a null here.
        this.start = b.start;
        this.end = b.end;
        this.source = b.source;
        this.owner = b.owner;
    }

    @Override
    public List<LogEvent> getItems() {
        return items;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public PushConfig getSource() {
        return source;
    }

    @Override
    public QosTier getOwner() {
        return owner;
    }

    static final class Builder extends Descriptor.Builder {
        private List<LogEvent> items;
        private String label;
        private Integer count;
        /**
         * A boxed value, so null means "never set"; a primitive would default to 0, and build()
         * could not report it as missing.
         */
        private Long start;
        private Long end;
        private PushConfig source;
        private QosTier owner;

        @Override
        public Descriptor.Builder setItems(List<LogEvent> value) {
            this.items = value;
            return this;
        }

        /**
         * This setter and setLabelValue are package-private, unlike the public setters, so only
         * code in this package can set count and label.
         */
        @Override
        Descriptor.Builder setCountValue(Integer value) {
            this.count = value;
            return this;
        }

        @Override
        Descriptor.Builder setLabelValue(String value) {
            this.label = value;
            return this;
        }

        @Override
        public Descriptor.Builder setStart(long value) {
            this.start = value;
            return this;
        }

        @Override
        public Descriptor.Builder setEnd(long value) {
            this.end = value;
            return this;
        }

        @Override
        public Descriptor.Builder setSource(PushConfig config) {
            this.source = config;
            return this;
        }

        @Override
        public Descriptor.Builder setOwner(QosTier owner) {
            this.owner = owner;
            return this;
        }

        /** Throws IllegalStateException naming start and/or end when they were not set. */
        @Override
        public Descriptor build() {
            // Collects the names of unset properties. For example, with neither value set the
            // message ends in "Missing required properties: start end", and with only end missing
            // it ends in "Missing required properties: end".
            String missing = "";
            if (start == null) {
                missing += " start";
            }
            if (end == null) {
                missing += " end";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new DescriptorImpl(this);
        }
    }
}
