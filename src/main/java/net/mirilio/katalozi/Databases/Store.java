/*
 * Holds one store location, filled from JSON through the SerializedName keys, and acts as a
 * ClusterItem so map clustering can place it. The cluster item's title comes from the company's
 * bgname. A marker built through getMarkerOptions is titled with the store name instead. Both
 * snippets join address, phone, email and work_time with commas. The marker field is only set
 * through setMarker.
 */
package net.mirilio.katalozi.Databases;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Store implements Serializable,ClusterItem {

    @SerializedName("company")
    private Company company;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("city")
    private String city;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    private Marker marker;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public String toString() {
        return "Store{" +
                "name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", work_time='" + work_time + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getWork_time() {
        return work_time;
    }

    @SerializedName("work_time")
    private String work_time;

    public Company getCompany() {
        return company;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Both latitude and longitude must be present, because a null Double throws
     * NullPointerException when it is unboxed here.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude,longitude);
    }

    @Override
    public String getTitle() {
        return company.getBgName();
    }

    /**
     * Unlike getMarkerOptions, an empty work_time stays empty here, and any null field shows up as
     * the text "null".
     */
    @Override
    public String getSnippet() {
        return address+","+phone+","+email+","+work_time;
    }

    /**
     * Snippet example: with an empty work_time the last part becomes "none", so a store with
     * address A, phone P and email E gets the snippet "A,P,E,none". A null work_time throws
     * NullPointerException at the length check.
     */
    public MarkerOptions getMarkerOptions() {
        LatLng latLng = new LatLng(getLatitude(), getLongitude());
        String snippet = address + "," + phone + "," + email + "," + work_time;
        if (work_time.length()==0){
            snippet = address + "," + phone + "," + email + ","+"none";
        }
        return new MarkerOptions().position(latLng).snippet(snippet).title(name);
    }
}
