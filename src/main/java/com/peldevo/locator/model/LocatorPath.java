/*
 * A journey row for the journey list. fastjson fills it from the server's snake_case keys through
 * the @JSONField names, such as start_time into startTime, and the list adapter picks its row
 * layout from getDataBindingLayout. The two address checks tell whether a place name is still
 * missing, and the nested Location carries one end point's coordinates, either from JSON or
 * through a Parcel.
 */
package com.peldevo.locator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.peldevo.locator.R;
import com.peldevo.locator.ui.base.CellData;

/**
 * One recorded journey. Start time is in seconds; the place names may be missing until
 * PublicResource reverse-geocodes them.
 */
public class LocatorPath implements CellData {
    private long id;
    @JSONField(name = "start_time")
    private long startTime;
    @JSONField(name = "start_location")
    private Location startLocation;
    @JSONField(name = "end_location")
    private Location endLocation;
    @JSONField(name = "start_place")
    private String startPlace;
    @JSONField(name = "end_place")
    private String endPlace;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    /**
     * Null and the empty string both count as no name: start_place "" gives false, "Known" gives
     * true.
     */
    public boolean hasStartAddress() {
        return startPlace != null && startPlace.length() != 0;
    }

    public boolean hasEndAddress() {
        return endPlace != null && endPlace.length() != 0;
    }

    /**
     * CellAdapter uses this layout id as the RecyclerView view type, so it is what separates
     * journey rows from SimpleDate's item_date header rows.
     */
    @Override
    public int getDataBindingLayout() {
        return R.layout.item_journey;
    }

    /**
     * A journey end point, passed to SeeJourneyActivity in a Bundle.
     */
    public static class Location implements Parcelable {
        private double lat;
        private double lng;

        /**
         * The no-argument constructor and the setters let a Location be built from a JSON object
         * such as {lat: 10, lng: 1} nested under start_location or end_location.
         */
        public Location() {

        }

        /**
         * Reads lat and then lng, the order writeToParcel writes them; changing one order without
         * the other swaps the coordinates.
         */
        protected Location(Parcel in) {
            lat = in.readDouble();
            lng = in.readDouble();
        }

        /**
         * Parcelable contract: CREATOR rebuilds a Location from a Parcel through the protected
         * constructor and sizes arrays for bulk reads.
         */
        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        @Override
        public int describeContents() {
            // The parcel holds only two doubles and no file descriptors, so there are no special
            // contents to report.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lat);
            dest.writeDouble(lng);
        }
    }
}
