package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (not available here; no tiles, no map service). It keeps
 * the markers and shapes added to it and draws them plainly on a colored background in Web
 * Mercator projection around the camera's center: shapes in the order added, markers as dots on
 * top. A tap on the view is a marker click (on a dot) or a map click, a long press a map long
 * click, a drag moves the camera. performMapClick, performMapLongClick and performMarkerClick
 * deliver the same events without touches (for tests); getMarkers, getPolylines, getPolygons
 * and getCircles list what is on the map.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it has handled the click; otherwise the map centers on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Object> overlays = new ArrayList<>();
    private final Surface surface;
    private int nextId;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        surface = new Surface(context);
    }

    /** The view the map draws on. */
    View getView() {
        return surface;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker("m" + nextId++, options, overlays, surface));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline("pl" + nextId++, options, overlays, surface));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon("pg" + nextId++, options, overlays, surface));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle("ci" + nextId++, options, overlays, surface));
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        surface.invalidate();
        return overlay;
    }

    /** Removes every marker and shape. */
    public void clear() {
        overlays.clear();
        surface.invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        surface.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        surface.invalidate();
    }

    /** Moves the camera at once; this map has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the map at the point, as from a touch. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A long press on the map at the point, as from a touch. */
    public void performMapLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A tap on the marker, as from a touch. Returns what the listener returned; when it did not
     * handle the click, the camera moves to the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return handled;
    }

    public List<Marker> getMarkers() {
        return ofType(Marker.class);
    }

    public List<Polyline> getPolylines() {
        return ofType(Polyline.class);
    }

    public List<Polygon> getPolygons() {
        return ofType(Polygon.class);
    }

    public List<Circle> getCircles() {
        return ofType(Circle.class);
    }

    private <T> List<T> ofType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object overlay : overlays) {
            if (type.isInstance(overlay)) {
                result.add(type.cast(overlay));
            }
        }
        return result;
    }

    // Web Mercator: the world is a square of worldSize() pixels, longitude -180 at its left edge
    // and latitude MAX_LATITUDE at its top.

    private double worldSize() {
        return 256.0 * surface.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(double latitude, double size) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * size;
    }

    /** Screen position of a point in the view. */
    PointF toScreen(LatLng point) {
        double size = worldSize();
        double x = worldX(point.longitude, size) - worldX(target.longitude, size) + surface.getWidth() / 2.0;
        double y = worldY(point.latitude, size) - worldY(target.latitude, size) + surface.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    /** The point shown at a screen position of the view. */
    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double wx = worldX(target.longitude, size) + x - surface.getWidth() / 2.0;
        double wy = worldY(target.latitude, size) + y - surface.getHeight() / 2.0;
        double longitude = wx / size * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / size))));
        return new LatLng(latitude, longitude);
    }

    private Marker markerAt(float x, float y) {
        float reach = 24 * surface.getResources().getDisplayMetrics().density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object overlay = overlays.get(i);
            if (overlay instanceof Marker) {
                PointF p = toScreen(((Marker) overlay).getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= reach) {
                    return (Marker) overlay;
                }
            }
        }
        return null;
    }

    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        Surface(Context context) {
            super(context);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Marker marker = markerAt(e.getX(), e.getY());
                    if (marker != null) {
                        performMarkerClick(marker);
                    } else {
                        performMapClick(fromScreen(e.getX(), e.getY()));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    performMapLongClick(fromScreen(e.getX(), e.getY()));
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    target = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event) || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            switch (mapType) {
                case MAP_TYPE_SATELLITE:
                case MAP_TYPE_HYBRID:
                    canvas.drawColor(0xff35513a);
                    break;
                case MAP_TYPE_TERRAIN:
                    canvas.drawColor(0xffdfe6cf);
                    break;
                default:
                    canvas.drawColor(0xffece8dc);
                    break;
            }
            for (Object overlay : overlays) {
                if (overlay instanceof Polygon) {
                    Polygon polygon = (Polygon) overlay;
                    Path path = path(polygon.getPoints());
                    path.close();
                    stroke(canvas, path, polygon.getStrokeColor());
                } else if (overlay instanceof Circle) {
                    Circle circle = (Circle) overlay;
                    PointF c = toScreen(circle.getCenter());
                    double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / worldSize();
                    Path path = new Path();
                    path.addCircle(c.x, c.y, (float) (circle.getRadius() / metersPerPixel), Path.Direction.CW);
                    stroke(canvas, path, circle.getStrokeColor());
                } else if (overlay instanceof Polyline) {
                    Polyline polyline = (Polyline) overlay;
                    stroke(canvas, path(polyline.getPoints()), polyline.getColor());
                }
            }
            float dot = 8 * getResources().getDisplayMetrics().density;
            for (Marker marker : getMarkers()) {
                PointF p = toScreen(marker.getPosition());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(marker.getIcon().getColor());
                canvas.drawCircle(p.x, p.y, dot, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dot / 4);
                paint.setColor(0xffffffff);
                canvas.drawCircle(p.x, p.y, dot, paint);
            }
        }

        private Path path(List<LatLng> points) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            return path;
        }

        /** Google Maps' default stroke, 10 pixels wide; shapes keep their default clear fill. */
        private void stroke(Canvas canvas, Path path, int color) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10f);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }
}
