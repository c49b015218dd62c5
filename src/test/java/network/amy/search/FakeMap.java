package network.amy.search;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The map renderer's part in the tests, as the Maps SDK's delegates would do it: it keeps the
 * markers with their icons, the camera moves and the marker tap listener. Camera updates and
 * icons are kept as text, e.g. "newLatLng" with its position, and the pin's resource id.
 */
final class FakeMap {

    static final class FakeMarker {
        final LatLng position;
        int icon;
        boolean infoWindowShown;
        zzt delegate;

        FakeMarker(LatLng position) {
            this.position = position;
        }
    }

    final List<FakeMarker> markers = new ArrayList<>();
    final List<String> cameraMoves = new ArrayList<>();
    zzar markerClickListener;
    final GoogleMap map;

    FakeMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, args) ->
                ObjectWrapper.wrap(name + (args.length > 0 ? " " + args[0] : ""))));
        BitmapDescriptorFactory.zza(proxy(zze.class, (name, args) -> ObjectWrapper.wrap(args[0])));
        final LatLngBounds visible = new LatLngBounds(new LatLng(38.6, -9.3), new LatLng(38.8, -9.0));
        final IProjectionDelegate projection = proxy(IProjectionDelegate.class, (name, args) -> {
            switch (name) {
                case "getVisibleRegion":
                    return new VisibleRegion(visible.southwest, visible.southwest, visible.northeast, visible.northeast, visible);
                case "toScreenLocation":
                    LatLng position = (LatLng) args[0];
                    return ObjectWrapper.wrap(new Point((int) (position.longitude * 1e5), (int) (position.latitude * 1e5)));
                default:
                    Point point = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return new LatLng(point.y / 1e5, point.x / 1e5);
            }
        });
        final IUiSettingsDelegate settings = proxy(IUiSettingsDelegate.class, (name, args) -> null);
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "addMarker":
                    return addMarker((MarkerOptions) args[0]);
                case "clear":
                    markers.clear();
                    return null;
                case "moveCamera":
                case "animateCamera":
                    cameraMoves.add(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                case "setOnMarkerClickListener":
                    markerClickListener = (zzar) args[0];
                    return null;
                case "getUiSettings":
                    return settings;
                case "getProjection":
                    return projection;
                default:
                    return null;
            }
        }));
    }

    /**
     * Taps the marker, as a user would on the map.
     */
    void tap(FakeMarker marker) throws Exception {
        markerClickListener.zza(marker.delegate);
    }

    private zzt addMarker(MarkerOptions options) {
        final FakeMarker marker = new FakeMarker(options.getPosition());
        marker.delegate = proxy(zzt.class, (name, args) -> {
            switch (name) {
                case "getPosition":
                    return marker.position;
                case "zzg":
                    marker.icon = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "showInfoWindow":
                    marker.infoWindowShown = true;
                    return null;
                case "hideInfoWindow":
                    marker.infoWindowShown = false;
                    return null;
                case "zzj":
                    return args.length == 0 ? System.identityHashCode(marker) : args[0] == marker.delegate;
                default:
                    return null;
            }
        });
        markers.add(marker);
        return marker.delegate;
    }

    interface Answer {
        Object answer(String name, Object[] args) throws Exception;
    }

    /**
     * An implementation of the delegate interface that answers each call; a primitive answer
     * that is not given is its zero.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getName().equals("equals") && method.getParameterCount() == 1 && method.getDeclaringClass() == Object.class) {
                return self == args[0];
            }
            if (method.getName().equals("hashCode") && method.getDeclaringClass() == Object.class) {
                return System.identityHashCode(self);
            }
            Object value = answer.answer(method.getName(), args == null ? new Object[0] : args);
            if (value == null && method.getReturnType() == boolean.class) {
                return false;
            }
            if (value == null && method.getReturnType() == int.class) {
                return 0;
            }
            if (value == null && method.getReturnType() == float.class) {
                return 0f;
            }
            return value;
        });
    }
}
