/*
 * Keeps a stack of visited URLs with the newest entry at index 0. put pushes an entry, goBack pops
 * one, and setTitle and setType change only the newest entry. The constructor pushes the first
 * URL, so the list starts non-empty.
 */
package app.data;

import android.net.Uri;

import app.log.Logger2;

import java.util.ArrayList;

public class UrlHistory {

    public static final int TYPE_HOTEL = 0;
    public static final int TYPE_LIST = 1;

    private ArrayList<Entry> entries = new ArrayList<Entry>();

    public UrlHistory(String url) {
        put(url);
    }

    public Entry get() {
        return entries.get(0);
    }

    public Entry goBack() {
        // Removes the newest entry and returns the one below it. With a single entry, get(0) then
        // throws IndexOutOfBoundsException, so callers check isBack first.
        entries.remove(0);
        return entries.get(0);
    }

    public boolean isBack() {
        return (entries.size() > 1) ? true: false;
    }

    public void put(String url) {
        Logger2.error("url:"+url);
        Entry entry = new Entry();
        entry.url = url;
        // getQueryParameter returns null when the URL has no hotelId, which replaces the ""
        // default.
        entry.hotelId = Uri.parse(url).getQueryParameter("hotelId");
        entries.add(0, entry);
    }

    public void setTitle(String title) {
        Entry entry = entries.get(0);
        entry.title = title;
    }

    public void setType(int type) {
        Entry entry = entries.get(0);
        entry.type = type;
    }

    public int size() {
        return entries.size();
    }

    public static class Entry {
        public int type = TYPE_HOTEL;
        public String hotelId = "";
        public String url = "";
        public String title = "";
    }
}
