/*
 * Describes one catalog as read from server JSON by Gson, and is also passed around as a
 * Serializable. Pages come from the server's image list when there is one; otherwise they are
 * numbered .jpg paths in a per-catalog folder under the app's private catalogs directory, which
 * getLocalDir creates on demand. isCached and isLandscape look into that folder. getCompanyId and
 * getPages_dir derive their results from other fields.
 */
package net.mirilio.katalozi.Databases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.VolleySingleton;

public class Catalog implements Serializable{

    private static final long serialVersionUID = -8403439264570933221L;

    /**
     * The annotated names must match the server's JSON keys; the unannotated fields declared
     * further down use their own field names as keys.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("cities")
    private String cities;

    @SerializedName("pages_dir")
    private String pages_dir;

    @SerializedName("pages")
    private Integer pages;

    @SerializedName("has_multi_versions")
    private Boolean has_multi_versions;

    @SerializedName("images")
    private ArrayList<Page> imgPages;

    @SerializedName("company")
    private Company company;

    @SerializedName("versions")
    private ArrayList<Catalog> versions;

    @SerializedName("stores")
    private ArrayList<Store> stores;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    /**
     * Falls back to the nested company's id when no companyId was set.
     */
    public Integer getCompanyId() {
        if (companyId == null) return company.getId();
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date created_at) {
        this.created_at = created_at;
    }

    public Date getExpirationDate() {
        return expiration_date;
    }

    public void setExpirationDate(Date expiration_date) {
        this.expiration_date = expiration_date;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getCities() {
        return cities;
    }

    public void setCities(String cities) {
        this.cities = cities;
    }

    public Boolean isMultiVersions(){
        return has_multi_versions;
    }

    public ArrayList<Catalog> getVersions() {
        return versions;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }



    private boolean mLandscape=false;

    private Integer companyId;
    private Date created_at;
    private Date expiration_date;

    @Override
    public String toString() {
        return "Catalog{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", created_at=" + created_at +
                ", expiration_date=" + expiration_date +
                ", pages=" + pages +
                ", imgPages=" + imgPages +
                ", companyId=" + companyId +
                ", company=" + company +
                ", read=" + read +
                ", pages_dir='" + pages_dir + '\'' +
                ", mLandscape=" + mLandscape +
                '}';
    }

    private Boolean read;

    /**
     * Built from the web base and the id on every call, without using the stored pages_dir value;
     * for id 7 the result is WEB_BASE + catalogs/7.
     */
    public String getPages_dir() {
        return HttpKataloziManager.WEB_BASE + "catalogs/" + id;
    }

    public ArrayList<Page> getImgPages() {
        if (imgPages == null) return getLocalPages();
        return imgPages;
    }

    /**
     * Paths run from 1 to the pages count, so 3 pages yield .../1.jpg, .../2.jpg and .../3.jpg
     * under getLocalDir; the files need not exist yet.
     */
    private ArrayList<Page> getLocalPages() {

        ArrayList<Page> pages = new ArrayList<>();
        for (int i = 1; i <= this.pages; i++){
            String filename = getLocalDir().getPath() + "/" + i + ".jpg";
            pages.add(new Page(filename));
        }
        return pages;
    }


    /**
     * The folder is named by the catalog id inside the app-private catalogs directory of the
     * context held by VolleySingleton.
     */
    public File getLocalDir(){
        File mydir = VolleySingleton.getmCtx().getDir("catalogs", Context.MODE_PRIVATE); //Creating an internal dir
        String dirName = "/" + this.id + "/";


        File fileWithinMyDir = new File(mydir, dirName);

        if (!fileWithinMyDir.exists()) fileWithinMyDir.mkdirs();

        return fileWithinMyDir;
    }

    /**
     * Counts only .jpg files directly inside the folder, not in the small subfolder; a single
     * image is enough to report cached.
     */
    public boolean isCached() {
        int imageCount = 0;
        File directory = this.getLocalDir();
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".jpg")) imageCount++;
        }
        return (imageCount > 0);
    }

    //We can get the answer from small thumbnails.
    public boolean isLandscape() {
        // A single server image counts as landscape without any file being read.
        if (imgPages != null && imgPages.size() == 1) {
            mLandscape = true;
            return true;
        }

        // The page 2 thumbnail decides orientation; for example 800x600 counts as landscape.
        // mLandscape is never set back to false, so once true it stays true for this object.
        File smallImgFile = new File(getLocalDir(),"/small/");

        smallImgFile = new File(smallImgFile,"2.jpg");
        if (smallImgFile.exists()) {
            Bitmap img = BitmapFactory.decodeFile(smallImgFile.getPath());
            // A partial or corrupt thumbnail decodes to null and decides nothing.
            if (img != null && img.getWidth() > img.getHeight()) {
                mLandscape = true;
            }
        }
        return mLandscape;
    }
}
