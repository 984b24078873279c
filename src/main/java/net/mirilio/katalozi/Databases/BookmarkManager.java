/*
 * Keeps the user's bookmarks in memory and mirrors them with Gson to bookmarks.json in the app's
 * files directory. The file is read when the manager is built and again on reloadBookmarks. Each
 * add, remove, note update or clear rewrites the whole file from the list. Bookmarks are matched
 * to a catalog by catalog id, so objects for the same catalog loaded at different times still
 * match.
 */
package net.mirilio.katalozi.Databases;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class BookmarkManager {

    private String filePath;
    private Context parent;

    /**
     * Public, and replaced by a new list whenever the file is read successfully, so a reference
     * held to the old list stops seeing later changes.
     */
    public ArrayList<Bookmark> mBookmarks = new ArrayList<>();


    public BookmarkManager(Context parentContext){

        parent = parentContext;
        filePath = parent.getApplicationContext().getFilesDir().getAbsolutePath() + "/bookmarks.json";
        readFromFile();
    }


    public Bookmark getBookmark(Catalog catalog, int page) {
        for (Bookmark bookmark : mBookmarks){
            if (bookmark.getCat().getId().equals(catalog.getId()) && page == bookmark.getPage()) return bookmark;
        }
        return null;
    }

    /**
     * Maps page number to bookmark for one catalog; if two bookmarks share a page, the later one
     * in the list wins.
     */
    public HashMap<Integer,Bookmark> getBookmarks(Catalog catalog){
        HashMap<Integer,Bookmark> bookmarks = new HashMap<>();
        for (Bookmark bookmark : mBookmarks){
            if (bookmark.getCat().getId().equals(catalog.getId())) {
                bookmarks.put(bookmark.getPage(),bookmark);
            }
        }
        return bookmarks;
    }

    /**
     * Sorts the live list in place by the company's getBgName and returns it; below Android N (API
     * 24) it comes back in stored order.
     */
    public ArrayList<Bookmark> getByCompany(){
        Comparator<Bookmark> compare = (o1, o2) -> o1.getCat().getCompany().getBgName().compareTo(o2.getCat().getCompany().getBgName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBookmarks.sort(compare);
        }
        return mBookmarks;
    }

    public void clearOldBookmarks() {
        ArrayList<Bookmark> oldBookmarks = new ArrayList<>();
        for (Bookmark bookmark : mBookmarks){
            // A bookmark is dropped when its catalog's expiration date lies before the current
            // moment.
            if (bookmark.getCat().getExpirationDate().compareTo(new Date()) < 0) oldBookmarks.add(bookmark);
        }
        mBookmarks.removeAll(oldBookmarks);
        saveToFile();
    }

    public void updateBookmarkNote(Bookmark bookmark,String newNote){
        int index = mBookmarks.indexOf(bookmark);
        bookmark.setNote(newNote);
        mBookmarks.set(index,bookmark);
        saveToFile();
    }

    public void addBookmark(Bookmark bookmark) {
        mBookmarks.add(bookmark);
        saveToFile();
    }

    /**
     * ArrayList.remove uses equals, so only the first equal bookmark is removed, and the file is
     * rewritten even if nothing matched.
     */
    public void removeBookmark(Bookmark bookmark) {
        mBookmarks.remove(bookmark);
        saveToFile();
    }

    public void reloadBookmarks() {
        readFromFile();
    }

    private void readFromFile() {

        // With no file yet, the current list (empty on first start) stays as it is.
        if (!new File(filePath).exists()) return;

        Gson gson = new Gson();
        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath))) {
            Bookmark[] stored = gson.fromJson(fileReader,Bookmark[].class);
            // An empty file, e.g. from an interrupted save, reads as null and keeps the list.
            if (stored != null) {
                mBookmarks =  new ArrayList<Bookmark>(Arrays.asList(stored));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveToFile() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(mBookmarks);
        Log.d("demo",jsonString);

        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath);
            writer.write(jsonString);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BookmarkManager{" +
                "mBookmarks=" + mBookmarks +
                '}';
    }
}
