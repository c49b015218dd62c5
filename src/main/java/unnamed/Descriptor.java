/*
 * Abstract value type holding a list of log events, a label, a count, start and end longs, a
 * PushConfig and a QosTier. It is filled in through the nested Builder, and builder() hands out
 * the DescriptorImpl builder for that.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.QosTier;
import java.util.List;

public abstract class Descriptor {
    public static Builder builder() {
        return new DescriptorImpl.Builder();
    }

    public abstract List<LogEvent> getItems();

    public abstract String getLabel();

    public abstract Integer getCount();

    public abstract long getStart();

    public abstract long getEnd();

    public abstract PushConfig getSource();

    public abstract QosTier getOwner();

    public static abstract class Builder {

        public abstract Builder setItems(List<LogEvent> value);

        /**
         * Forwards to the package-private setLabelValue and returns this, so setter calls can be
         * chained before build().
         */
        public Builder setLabel(String value) {
            setLabelValue(value);
            return this;
        }

        /**
         * Takes a primitive int and boxes it for setCountValue, so a count set through this public
         * setter can never be null even though getCount returns Integer.
         */
        public Builder setCount(int value) {
            setCountValue(value);
            return this;
        }

        abstract Builder setCountValue(Integer value);

        abstract Builder setLabelValue(String value);

        public abstract Builder setStart(long value);

        public abstract Builder setEnd(long value);

        public abstract Builder setSource(PushConfig config);

        public abstract Builder setOwner(QosTier owner);

        public abstract Descriptor build();

    }
}
