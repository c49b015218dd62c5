// Stand-in for the map renderer of the Google Play services app, which lives on a device and not
// here. The real Maps SDK (play-services-maps) loads this class by its name from that app's code,
// as it does on a device, and calls it through its delegate interfaces.
package com.google.android.gms.maps.internal;

import android.app.Activity;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The renderer's creator: a map for each map fragment, and the factories of camera updates and
 * marker icons. A map keeps its camera, markers and listeners in memory and answers from them.
 * Its view is a plain frame that shows each marker's icon where the camera puts it and the info
 * window's title; a tap on an icon is a tap on its marker. Only the members the app reaches
 * answer.
 */
public final class CreatorImpl extends Binder {

    private static final float MAX_ZOOM = 21;

    public CreatorImpl() {
        attachInterface(delegate(zze.class, (name, args) -> {
            switch (name) {
                case "zzc": // a map fragment's delegate, in the fragment's activity
                    return new Map((Activity) ObjectWrapper.unwrap((IObjectWrapper) args[0])).fragment;
                case "zze": // the camera update factory
                    return cameraUpdates();
                case "zzf": // the bitmap descriptor factory: fromResource keeps the icon's resource id
                    return delegate(com.google.android.gms.internal.maps.zze.class,
                            (factory, icon) -> ObjectWrapper.wrap(icon[0]));
                default: // init with the SDK's resources and version
                    return null;
            }
        }), "com.google.android.gms.maps.internal.ICreator");
    }

    /**
     * A camera update is the move it makes on a map's camera.
     */
    private interface Move {
        void applyTo(Map map);
    }

    private static ICameraUpdateFactoryDelegate cameraUpdates() {
        return delegate(ICameraUpdateFactoryDelegate.class, (name, args) -> {
            switch (name) {
                case "newLatLng":
                    return ObjectWrapper.wrap((Move) map -> map.target = (LatLng) args[0]);
                case "newLatLngZoom":
                    return ObjectWrapper.wrap((Move) map -> {
                        map.target = (LatLng) args[0];
                        map.zoom = (float) args[1];
                    });
                default: // newLatLngBounds
                    return ObjectWrapper.wrap((Move) map -> map.fit((LatLngBounds) args[0], (int) args[1]));
            }
        });
    }

    /**
     * One map: its fragment's delegate, the map's delegate and its view.
     */
    private static final class Map {
        final FrameLayout view;
        final TextView infoWindow;
        final List<Marker> markers = new ArrayList<>();
        final IMapFragmentDelegate fragment;
        final IGoogleMapDelegate map;
        LatLng target = new LatLng(0, 0);
        float zoom = 0;
        Marker infoWindowOf;
        zzn cameraIdleListener;
        zzt cameraMoveStartedListener;
        zzar markerClickListener;

        Map(Activity activity) {
            view = new FrameLayout(activity);
            infoWindow = new TextView(activity);
            infoWindow.setVisibility(View.GONE);
            final IUiSettingsDelegate controls = delegate(IUiSettingsDelegate.class, (name, args) -> null);
            map = delegate(IGoogleMapDelegate.class, (name, args) -> {
                switch (name) {
                    case "addMarker":
                        return new Marker((MarkerOptions) args[0]).delegate;
                    case "clear":
                        markers.clear();
                        infoWindowOf = null;
                        draw();
                        return null;
                    case "moveCamera":
                    case "animateCamera":
                        moveCamera((Move) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                        return null;
                    case "getProjection":
                        return projection();
                    case "getUiSettings": // a plain view shows no controls
                        return controls;
                    case "setMapStyle": // taken; a plain view has no style to draw
                        return true;
                    case "setOnCameraIdleListener":
                        cameraIdleListener = (zzn) args[0];
                        return null;
                    case "setOnCameraMoveStartedListener":
                        cameraMoveStartedListener = (zzt) args[0];
                        return null;
                    case "setOnMarkerClickListener":
                        markerClickListener = (zzar) args[0];
                        return null;
                    default: // padding and the location layer, which a plain view doesn't draw
                        return null;
                }
            });
            fragment = delegate(IMapFragmentDelegate.class, (name, args) -> {
                switch (name) {
                    case "onCreateView":
                        return ObjectWrapper.wrap(view);
                    case "getMapAsync":
                        // the map is ready when the main thread comes to it, as on a device
                        final zzap callback = (zzap) args[0];
                        new Handler(Looper.getMainLooper()).post(() -> call(() -> callback.zza(map)));
                        return null;
                    default: // the fragment's lifecycle
                        return null;
                }
            });
        }

        /**
         * Moves the camera as the listeners hear it: the move starts, the map is drawn anew and the
         * camera comes to rest.
         */
        void moveCamera(Move move) throws RemoteException {
            if (cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            move.applyTo(this);
            draw();
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }

        /**
         * Centres the bounds and takes the largest zoom that shows them inside the padding.
         */
        void fit(LatLngBounds bounds, int padding) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            target = bounds.getCenter();
            double scale = Math.min((view.getWidth() - 2 * padding) / (bounds.northeast.longitude - bounds.southwest.longitude),
                    (view.getHeight() - 2 * padding) / (bounds.northeast.latitude - bounds.southwest.latitude));
            zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale * 360 / 256) / Math.log(2)));
        }

        /**
         * Pixels a degree at the camera's zoom: the whole world is 256 pixels wide at zoom 0. The
         * map is flat, with the camera's target in the middle of the view.
         */
        double scale() {
            return 256 * Math.pow(2, zoom) / 360;
        }

        Point toScreen(LatLng place) {
            return new Point((int) Math.round(view.getWidth() / 2.0 + (place.longitude - target.longitude) * scale()),
                    (int) Math.round(view.getHeight() / 2.0 - (place.latitude - target.latitude) * scale()));
        }

        LatLng fromScreen(Point point) {
            return new LatLng(target.latitude - (point.y - view.getHeight() / 2.0) / scale(),
                    target.longitude + (point.x - view.getWidth() / 2.0) / scale());
        }

        IProjectionDelegate projection() {
            return delegate(IProjectionDelegate.class, (name, args) -> {
                switch (name) {
                    case "toScreenLocation":
                        return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                    case "fromScreenLocation":
                        return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    default: // getVisibleRegion
                        LatLng nearLeft = fromScreen(new Point(0, view.getHeight()));
                        LatLng farRight = fromScreen(new Point(view.getWidth(), 0));
                        return new VisibleRegion(nearLeft, fromScreen(new Point(view.getWidth(), view.getHeight())),
                                fromScreen(new Point(0, 0)), farRight, new LatLngBounds(nearLeft, farRight));
                }
            });
        }

        /**
         * Shows each marker's icon at its place on the screen, and the shown info window.
         */
        void draw() {
            view.removeAllViews();
            for (Marker marker : markers) {
                Point point = toScreen(marker.position);
                marker.icon.setTranslationX(point.x);
                marker.icon.setTranslationY(point.y);
                view.addView(marker.icon);
            }
            infoWindow.setVisibility(infoWindowOf == null ? View.GONE : View.VISIBLE);
            infoWindow.setText(infoWindowOf == null ? null : infoWindowOf.title);
            view.addView(infoWindow);
        }

        /**
         * A tap on a marker goes to the app's listener first; unless the listener takes it, the
         * map shows the marker's info window and centres on it.
         */
        void tap(Marker marker) throws RemoteException {
            if (markerClickListener == null || !markerClickListener.zza(marker.delegate)) {
                infoWindowOf = marker;
                moveCamera(map -> map.target = marker.position);
            }
        }

        final class Marker {
            final ImageView icon = new ImageView(view.getContext());
            final LatLng position;
            final String title;
            com.google.android.gms.internal.maps.zzt delegate;

            Marker(MarkerOptions options) {
                position = options.getPosition();
                title = options.getTitle();
                icon.setOnClickListener(tapped -> call(() -> tap(this)));
                delegate = delegate(com.google.android.gms.internal.maps.zzt.class, (name, args) -> {
                    switch (name) {
                        case "getPosition":
                            return position;
                        case "zzg": // setIcon
                            icon.setImageResource((Integer) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                            return null;
                        case "showInfoWindow":
                            infoWindowOf = this;
                            draw();
                            return null;
                        case "hideInfoWindow":
                            infoWindowOf = infoWindowOf == this ? null : infoWindowOf;
                            draw();
                            return null;
                        case "zzj": // the marker's hash code, or whether it is the given marker
                            return args.length == 0 ? (Object) hashCode() : (Object) (args[0] == delegate);
                        default:
                            return null;
                    }
                });
                markers.add(this);
                draw();
            }
        }
    }

    /**
     * A call to the SDK's side, which in one process throws no RemoteException.
     */
    private interface Remote {
        void call() throws RemoteException;
    }

    private static void call(Remote remote) {
        try {
            remote.call();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a delegate does when the SDK calls one of its members, by the member's name.
     */
    private interface Members {
        Object call(String name, Object[] args) throws Exception;
    }

    /**
     * A delegate of the interface whose calls go to the members by name. Where a member answers
     * nothing and a primitive is due, it answers false or zero; a delegate is equal only to
     * itself.
     */
    @SuppressWarnings("unchecked")
    private static <T extends IInterface> T delegate(Class<T> type, Members members) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (self == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(self) : type.getName();
            }
            Object answer = members.call(method.getName(), args == null ? new Object[0] : args);
            if (answer == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
            }
            return answer;
        });
    }
}
