/*
 * Keeps a list of news items in memory and saves it with Java serialization to news.tmp in the
 * app's data directory. The constructor and updateLocal reload the list from that file, and any
 * read error is printed and leaves the list empty. compareLocalSereverNews carries read flags from
 * the local items to the server items with the same URL and then makes the server items the local
 * list. setNewsAsRead marks one item and saves the whole list straight away. hasNewNews compares a
 * server timestamp with the one stored in the default SharedPreferences under LAST_NEWS_UP.
 */
package net.mirilio.katalozi.Databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsManager {

    public static final String LAST_NEWS_UP = "last_news_update";
    private ArrayList<NewsItem> news = new ArrayList<>();
    private ArrayList<NewsItem> serverNews = new ArrayList<>();
    private Context context;

    public NewsManager(Context context) {
        this.context = context;

        try {
            readNewsFromFile();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when no local timestamp has been stored yet ("n/a"). Otherwise it returns false
     * only when both parsed dates are exactly equal, so a server date that is older or newer both
     * count as new.
     */
    private Boolean hasNewNews(String serverDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse_serverDate = null, parse_localDate = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String localUpdateDate = sharedPref.getString(LAST_NEWS_UP, "n/a");
        if (localUpdateDate.equals("n/a")) {
            return true;
        }
        try {
            parse_serverDate = format.parse(serverDate);
            parse_localDate = format.parse(localUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parse_localDate.compareTo(parse_serverDate) == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Items are matched by newsUrl. Server items with no local match keep the false read flag set
     * in parseJsonNews, and local items missing from the server are dropped when news is replaced.
     */
    private void compareLocalSereverNews() {
        for (NewsItem s : serverNews) {
            for (NewsItem l : news) {
                if (s.getNewsUrl().contentEquals(l.getNewsUrl())) {
                    s.setRead(l.getRead());
                }
            }
        }
        news.clear();
        news.addAll(serverNews);
    }

    /**
     * Errors are printed and swallowed; because readNewsFromFile clears the list first, a failed
     * read leaves news empty.
     */
    public void updateLocal(){
        try {
            readNewsFromFile();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live list, not a copy; readNewsFromFile replaces the reference, so a list
     * obtained before a reload no longer reflects the current state.
     */
    public ArrayList<NewsItem> getNews() {
        return news;
    }

    /**
     * New items always start unread; a date that fails to parse leaves the create date null.
     */
    public NewsItem parseJsonNews(JSONObject newsObj) throws JSONException {
        NewsItem item = new NewsItem();
        item.setTitle(newsObj.getString("title"));
        item.setNewsUrl(newsObj.getString("fileToLoad"));
        item.setRead(false);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(newsObj.getString("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        item.setCreateDate(date);
        return item;
    }

    /**
     * With preferLocal true the in-memory list, including read flags, is written; otherwise
     * serverNews replaces the file's contents. Either way the whole file is overwritten.
     */
    public void saveNewsToFile(Boolean preferLocal) throws IOException {
        Log.e("saveNewsToFile: ", "saveNewsToFile");
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }
        try (FileOutputStream fileOut = new FileOutputStream(s +"/news" +".tmp");
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            if (preferLocal) {
                out.writeObject(news);
            } else {
                out.writeObject(serverNews);
            }
        }
    }

    /**
     * Clears the list before reading, so a missing or unreadable file leaves it empty. A
     * successful read then replaces the list object itself, not its contents.
     */
    public void readNewsFromFile() throws StreamCorruptedException, IOException, ClassNotFoundException {
        news.clear();
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }
        String filePath=s + "/news.tmp";
        try (FileInputStream fileIn = new FileInputStream(filePath);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            news = (ArrayList<NewsItem>) in.readObject();
        }

    }

    /**
     * The position indexes into the current news list; the flag stays set in memory even when
     * saving fails and only the stack trace is printed.
     */
    public void setNewsAsRead(int position) {
        NewsItem item = news.get(position);
        item.setRead(true);
        try {
            saveNewsToFile(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public NewsItem getNewsItem(int i) {

        return news.get(i);
    }

    public Integer unRead() {
        Integer count = 0;
        for (NewsItem i :
                news) {
            if (!i.getRead()) {
                count++;
            }
        }
        return count;
    }

    public void logNews() {
        Log.e("News", "---------------------");
        for (NewsItem i : serverNews) {
            Log.e("serverNews", i.getTitle());
        }
        Log.e("News", "---------------------");
        for (NewsItem i : news) {
            Log.e("localNews", i.getTitle());
        }
    }
}
