/*
 * Models one map figure (marker, polyline, polygon or circle) with its vertices, texts, colour,
 * group, owner, the attached event, task, note, contact and photo lists, and the Google Maps
 * overlay objects that display it. Each set method except setChangeState calls touch() before
 * writing, so modified follows the last change and changeState becomes STATE_SET. The first touch
 * made while in STATE_NONE saves the previous modified, so setChangeState(STATE_NONE) can roll the
 * timestamp back. Vertices travel as text of the form "lat,lng;lat,lng;", written by encodePoints
 * or toCoordinateString and read back by parseCoordinates. For circles, getOutline derives a
 * two-point outline from the drawn circle's centre and radius.
 */
package com.eldarex.geo;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.api.LicenseState;
import com.eldarex.marker.BitmapMarker;
import com.eldarex.marker.DateMarker;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TextMarker;
import com.eldarex.marker.TimedMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Entspricht genau einem Vektor-Grafikobjekt auf der Karte
 */
public final class MapShape {
    public String uid; //eindeutige ID
    public Date created = new Date();
    /**
     * Both start at construction time; touch() replaces modified on every change, and
     * restoreModified may put the earlier value back.
     */
    public Date modified = new Date();
    public int groupId = -1;
    public String lineColor;
    public ArrayList<DateMarker> events = new ArrayList<>();
    public ArrayList<TimedMarker> tasks = new ArrayList<>();
    public ArrayList<Marker2> notes = new ArrayList<>();
    public ArrayList<TextMarker> contacts = new ArrayList<>();
    public ArrayList<BitmapMarker> photos = new ArrayList<>();
    /**
     * One of the TYPE_ constants; typeLabel gives "?" for any other value.
     */
    public int type;
    /**
     * Stays -1 only until the private constructor copies the user id from LicenseState.
     */
    public int userId = -1;
    public double radius; //Radius für Kreise, sonst unbelegt
    public String title;
    public int p2w;
    /**
     * Vertices in drawing order. MapShape(int) leaves this null until setPoint or a direct
     * assignment, so check hasPoints before encodePoints or getFirstPoint on such a shape.
     */
    public ArrayList<LatLng> points;
    /**
     * getMapId and removeFromMap read these overlay references, and for circles getOutline reads
     * circle's centre and radius, so circle must be set before calling it.
     */
    public Polygon polygon;
    public Circle circle;
    public Polyline polyline;
    public Marker marker;
    public String description;
    public String note;
    /**
     * STATE_NONE until the first touch(). Every constructor leaves it at STATE_SET, because
     * setUserId touches.
     */
    public int changeState = 0;
    /**
     * Holds modified as it was before the first touch after STATE_NONE; while null,
     * restoreModified changes nothing.
     */
    private Date savedModified = null;
    public int index;
    public static final int STATE_NONE = 0;
    public static final int STATE_SET = 1;
    public String address;
    public String tag;

    /**
     * New shape with a random uid. Markers get DEFAULT_GROUP_ID; other types keep group id -1.
     */
    public MapShape(int figureType) {
        // Title, description and note start empty, and points is not set here.
        this(UUID.randomUUID().toString(),figureType,"","","");
        if(figureType==TYPE_MARKER) {
            setGroupId(DEFAULT_GROUP_ID);
        }
        // changeState is already STATE_SET from the private constructor, so this only refreshes
        // modified.
        touch();
    }

     public MapShape(String uid, int type, String lineColor, int groupId, String pointStr, String title, String description, String note, double radius, String address) {
        this(uid,type,title,description,note);
        setLineColor(lineColor);
        setGroupId(groupId);
        // Example: "48.1,11.5;48.2,11.6;" gives two vertices.
        points = parseCoordinates(pointStr); //coords
        this.setRadius(radius); //radius
        this.setAddress(address);
    }

    public MapShape(String title, String description, String note, int type, String lineColor, ArrayList<LatLng> points) {
        this(UUID.randomUUID().toString(),type,title,description,note);
        setLineColor(lineColor);
        // The list is copied, so later changes to the caller's list do not alter this shape; the
        // immutable LatLng entries are shared.
        this.points = new ArrayList<>(points);
        touch();
    }

    /**
     *
     * @param title Titel
     * @param description Beschreibung
     */
    private MapShape(String uid, int figureType, String title, String description, String note) {
        this.uid = uid;
        this.type = figureType;
        this.title = title;
        this.description = description;
        this.note=note;
        // The shape starts with the signed-in user's id; this call also moves changeState to
        // STATE_SET.
        setUserId(LicenseState.INSTANCE.getUserId());
    }

    /**
     * Example: in STATE_NONE with modified at 10:00, a touch at 10:05 saves 10:00 and sets 10:05;
     * a second touch at 10:07 leaves 10:00 saved, because the state is already STATE_SET.
     */
    public final void touch() {
        if(this.changeState==STATE_NONE) {
            this.savedModified=this.modified;
        }
        this.modified=new Date();
        this.changeState=STATE_SET;
    }

    /**
     * Value 1; MapShape(int) assigns it to new markers.
     */
    public static final int DEFAULT_GROUP_ID=0b00000000000000000000000000000001;
    public static final int TYPE_MARKER = 1; //Punkt-Symbol
    public static final int TYPE_POLYLINE = 2; //Strecke
    public static final int TYPE_POLYGON = 3; //Fläche, mehrere Ecken
    public static final int TYPE_CIRCLE = 4; //Fläche, 2 Ecken

    public final void setRadius(double radius) {
        touch();
        this.radius = radius;
    }

    /**
     * Only STATE_NONE triggers a restore of the saved timestamp; any other value is stored as
     * given.
     */
    public final void setChangeState(int status) {
        this.changeState = status;
        if(this.changeState==STATE_NONE){
            this.restoreModified();
        }
    }

    public final void setPoint(LatLng point) {
        touch();
        // The whole list is replaced rather than edited, so a list obtained earlier from points or
        // getOutline keeps its old content.
        ArrayList<LatLng> pointList = new ArrayList<>(0);
        pointList.add(point);
        this.points =pointList;
    }
    public final void setInfo(String title,String description,String note,String lineColor) {
        // setLineColor touches again, so modified ends at the second of the two timestamps.
        touch();
        setLineColor(lineColor);
        this.title=title;
        this.description = description;
        this.note=note;
    }
    /**
     * savedModified is not cleared, so repeated calls restore the same value.
     */
    public final void restoreModified() {
        if(this.savedModified!=null) {
            this.modified = this.savedModified;
        }
    }

    public final void setGroupId(int groupId) {
        touch();
        this.groupId = groupId;
    }

    public final void setTitle(String title) {
        touch();
        this.title = title;
    }

    public final ArrayList<LatLng> getOutline() {
        ArrayList<LatLng> points;
        if(this.type!=TYPE_CIRCLE) {
            // For non-circles this is the live points list, not a copy.
            points=this.points;
        }
        else {
            // Centre plus one rim point at a bearing of 1 degree and the circle's radius, enough
            // to rebuild the circle.
            points= new ArrayList<>();
            points.add(this.circle.getCenter()); //first point is reference!
            points.add(getRefPoint(this.circle.getCenter(), Math.toRadians(1), this.circle.getRadius()));
        }
        return points;
    }

    public final void setP2w(int p2w) {
        touch();
        this.p2w = p2w;
    }

    public final void setLineColor(String lineColor) {
        touch();
        this.lineColor = lineColor;
    }

    /**
     * One "lat,lng;" per vertex in Double.toString form; for example (48.1,11.5),(48.2,11.6) gives
     * "48.1,11.5;48.2,11.6;", and an empty list gives "".
     */
    public final String encodePoints() {
        StringBuilder b=new StringBuilder();
        for(int i = 0; i < this.points.size(); i++){
            b.append(this.points.get(i).latitude).append(",").append(this.points.get(i).longitude).append(";");
        }
        return b.toString();
    }
    public final void setUserId(int userId) {
        touch();
        this.userId =userId;
    }

    public final void setAddress(String address) {
        touch();
        this.address =address;
    }

    /**
     * Returns null when no photo matches or the match has no image.
     */
    public final Bitmap findPhoto(String lookFor) {
        // Scans in list order and returns the first entry whose uuid matches and whose image is
        // present, so a match without an image is passed over in favour of a later one with the
        // same uuid. Objects.equals also lets a null lookFor match a null uuid.
        for(int idx=0;idx<this.photos.size();idx++) {
            if (Objects.equals(this.photos.get(idx).uuid, lookFor) && (this.photos.get(idx).image!=null)) {
                return this.photos.get(idx).image;
            }
        }
        return null;
    }

    //removes the polyline, polygon and circle overlays from the map
    public final void removeFromMap() {
        // The fields keep their references after removal, so getMapId still returns the old id.
        if(polyline !=null) {
            polyline.remove();
        }
        if(polygon !=null) {
            polygon.remove();
        }
        if(circle !=null) {
            circle.remove();
        }
    }

    /**
     * Same format as encodePoints; elements 0 and 1 of each row become the two numbers of a pair,
     * which parseCoordinates reads as latitude and longitude.
     */
    public static String toCoordinateString(double[][] coords) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <coords.length ; i++) {
            b.append(coords[i][0]).append(",").append(coords[i][1]).append(";");
        }
        return b.toString();
    }

    public static ArrayList<LatLng> parseCoordinates(String coordinates) {
        ArrayList<LatLng> points = new ArrayList<>(0);
        // Null or empty input gives an empty list, never null.
        if(coordinates!=null && coordinates.length()>0) {
            // String.split drops the empty piece after the final ';'. Segments without exactly one
            // comma are skipped, and a non-numeric part throws NumberFormatException.
            String[] coords = coordinates.split(";");
            for (int i = 0; i < coords.length; i++) {
                String[] coord = coords[i].split(",");
                if (coord.length == 2) {
                    points.add(new LatLng(Double.parseDouble(coord[0]), Double.parseDouble(coord[1])));
                }
            }
        }
        return points;
    }

    /**
     * Calculate an outer point on a circle
     *
     * @param center      Position
     * @param bearingRad  Direction in radians (0..2pi)
     * @param radiusMeter Radius in meters
     */
    private static LatLng getRefPoint(LatLng center, final double bearingRad, final double radiusMeter) {
        // Angular distance in radians; for example 6371.009 m gives 0.001 rad.
        final double angularDistance = radiusMeter / 6.371009E06; //mean earth radius in meters
        final double centerLatRad = Math.toRadians(center.latitude);
        final double centerLngRad = Math.toRadians(center.longitude);

        final double cosCenter = Math.cos(centerLatRad);
        final double sinCenter = Math.sin(centerLatRad);
        final double cosDist = Math.cos(angularDistance);
        final double sinDist = Math.sin(angularDistance);
        // Spherical destination-point formula: the new latitude's sine comes from centre latitude,
        // distance and bearing, and the longitude offset comes from atan2.
        final double sinRefLat = cosDist * sinCenter + sinDist * cosCenter * Math.cos(bearingRad);
        final double dLngRad = Math.atan2(sinDist * cosCenter * Math.sin(bearingRad), cosDist - sinCenter * sinRefLat);
        final double refLat = Math.asin(sinRefLat);
        final double refLngRad = centerLngRad + dLngRad;

        final double refLatDeg = Math.toDegrees(refLat);
        final double refLngDeg = Math.toDegrees(refLngRad);
        return new LatLng(refLatDeg, refLngDeg);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapShape that = (MapShape) o;
        // Compares uid, group, texts, colour, type and vertices, and ignores radius, timestamps,
        // userId, changeState and the attached lists. lineColor is compared null-safely; the other
        // text fields must be non-null on this object. The size check comes first so isEqualList
        // can index both lists.
        return uid.equals(that.uid)
                && groupId == that.groupId
                && title.equals(that.title)
                && description.equals(that.description)
                && note.equals(that.note)
                && address.equals(that.address)
                && Objects.equals(lineColor, that.lineColor)
                && type == that.type
                && (points.size() == that.points.size() && isEqualList(points,that.points));
    }

    /**
     * Relies on equal sizes, which equals checks first; elements are compared in order with
     * equals.
     */
    private static boolean isEqualList(List<?> a, List<?> b) {
        // same list instance
        if (a == b) {
            return true;
        }
        for (int i=0;i<a.size();i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks in the order marker, polyline, polygon, circle and returns the first attached
     * overlay's id, or null when none is set.
     */
    public final String getMapId() {
        String result = null;
        if(marker !=null) {
            result = marker.getId();
        }
        else if(polyline !=null) {
            result=polyline.getId();
        }
        else if(polygon !=null) {
            result=polygon.getId();
        }
        else if(circle !=null) {
            result=circle.getId();
        }
        return result;
    }

    public final boolean isCircle() {
        return this.type==MapShape.TYPE_CIRCLE;
    }

    public final boolean isMarker() {
        return this.type==MapShape.TYPE_MARKER;
    }

    public final LatLng getFirstPoint() {
        // Throws IndexOutOfBoundsException on an empty list.
        return this.points.get(0);
    }

    public final boolean hasPoints() {
        return (this.points!=null && this.points.size()>0);
    }

    private String typeLabel() {
        String returnVal="?";
        if(this.type==TYPE_MARKER) {
            // The labels are read from string resources through App.getAppContext().
            returnVal=App.getAppContext().getResources().getString(R.string.marker);
        }
        else if(this.type==TYPE_POLYGON) {
            returnVal=App.getAppContext().getResources().getString(R.string.polygon);
        }
        else if(this.type==TYPE_CIRCLE) {
            returnVal=App.getAppContext().getResources().getString(R.string.circle);
        }
        else if(this.type==TYPE_POLYLINE) {
            returnVal=App.getAppContext().getResources().getString(R.string.polyline);
        }
        return returnVal;
    }

    @Override
    public final String toString() {
        // Markers show their title and the other types show uid. Circles also show the radius via
        // %f, which prints six decimals in the default locale, e.g. 150.0 becomes 150.000000.
        if(this.type==TYPE_MARKER) {
            return String.format("%s(%s) %s ",
                    typeLabel(),
                    this.title,
                    this.lineColor);
        }
        else if(this.type==TYPE_CIRCLE) {
            return String.format("%s(%s) %f,%s ",
                    typeLabel(),
                    this.uid,
                    this.radius,
                    this.lineColor);
        }
        else {
            return String.format("%s(%s) %s ",
                    typeLabel(),
                    this.uid,
                    this.lineColor);

        }
    }
}
