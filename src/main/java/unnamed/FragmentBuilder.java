package unnamed;

import android.os.Bundle;

/**
 * Builds a fragment with the arguments its setters put.
 */
public abstract class FragmentBuilder<B extends FragmentBuilder<B, F>, F> {

    protected Bundle arguments = new Bundle();

    public abstract F build();
}
