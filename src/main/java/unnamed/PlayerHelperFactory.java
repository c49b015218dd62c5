package unnamed;

import android.content.Context;

/**
 * Bean factory of SurfacePlayer: each bean plays through the context it is built for.
 */
public final class PlayerHelperFactory extends SurfacePlayer {

    private PlayerHelperFactory(Context context) {
        this.context = context;
    }

    /**
     * A new bean for the context. The root fragment beans may be built for is not used.
     */
    public static PlayerHelperFactory create(Context context, Object rootFragment) {
        return new PlayerHelperFactory(context);
    }
}
