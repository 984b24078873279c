/*
 * Holds one company's profile as a Serializable object whose annotated fields map to JSON keys
 * through Gson's @SerializedName. CatalogsDataSource formats getLastUp() and compares it with a
 * server timestamp to decide whether the stored company needs updating.
 */
package net.mirilio.katalozi.Databases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Company implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -8403439264570933221L;
    @SerializedName("id")
    Integer id;

    @SerializedName("name")
    String name;

    /**
     * The JSON key is "bgName"; its accessors are getBgName and setBgName.
     */
    @SerializedName("bgName")
    String bgname;

    /**
     * Filled from the JSON key "cat"; CatalogsDataSource's searches match text against the
     * category column.
     */
    @SerializedName("cat")
    String category;

    @SerializedName("site")
    String site;

    @SerializedName("logoUrl")
    String logo;

    @SerializedName("description")
    String desc;

    Boolean subscription;

    /**
     * CatalogsDataSource formats this as yyyy-MM-dd HH:mm:ss before comparing it with a server
     * value.
     */
    @SerializedName("updated_at")
    Date lastUp;

    @SerializedName("stores")
    private ArrayList<Store> stores;

    @SerializedName("contacts")
    Map<String, String> contacts;

    @SerializedName("social_media")
    Map<String, String> social_media;



    /**
     * Stores, contacts and social media have getters only, so they are filled by deserialization
     * and stay null when their key is absent.
     */
    public ArrayList<Store> getStores() {
        return stores;
    }

    public Map<String, String> getContacts() {
        return contacts;
    }

    public Map<String, String> getSocial() {
        return social_media;
    }

    public Company(){

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgName() {
        return bgname;
    }

    public void setBgName(String bgname) {
        this.bgname = bgname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getSubs() {
        return subscription;
    }

    public void setSubs(Boolean sub) {
        this.subscription = sub;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public Date getLastUp() {
        return lastUp;
    }

    public void setLastUp(Date lastUp) {
        this.lastUp = lastUp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * The text leaves out logo and social_media.
     */
    @Override
    public String toString() {
        return "Company{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", bgname='" + bgname + '\'' +
                ", category='" + category + '\'' +
                ", site='" + site + '\'' +
                ", desc='" + desc + '\'' +
                ", lastUp=" + lastUp +
                ", subscription=" + subscription +
                ", stores=" + stores +
                ", contacts=" + contacts +
                '}';
    }
}
