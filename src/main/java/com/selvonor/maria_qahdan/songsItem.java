/*
 * Holds one list row: a title, the drawable id shown as its favourite icon, and songID. All three
 * are set in the constructor and only read afterwards, and the adapter hands the whole item to the
 * click listener.
 */
package com.selvonor.maria_qahdan;

/**
 * A row of the song lists. songID is the 0-based song number in the song list, and the favourite
 * position in the favourites list.
 */
public class songsItem {

    private String title;
    private int favPhoto;
    private int songID;

    public songsItem(String title, int favPhoto, int songID) {
        this.title = title;
        this.favPhoto = favPhoto;
        this.songID = songID;
    }

    public String getTitle() {
        return title;
    }

    public int getFavPhoto() {
        return favPhoto;
    }

    public int getSongID() {
        return songID;
    }
}
