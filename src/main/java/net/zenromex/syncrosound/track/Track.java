/*
 * Serializable description of an audio file shared between peers, identified by a freshly
 * generated UID and linked to the track it follows by that track's id. Equality and hashing use
 * only the id, while ordering uses only the mutable sortOrder, so two distinct tracks with equal
 * sortOrder compare as 0.
 */
package net.zenromex.syncrosound.track;

import java.io.File;
import java.io.Serializable;
import java.rmi.server.UID;

import net.zenromex.lib.service.PeerInfo;

public class Track implements Serializable, Comparable<Track>{
    private UID id;
    private long length;
    private String title;
    private String fileName;
    private PeerInfo creator;
    /**
     * Id of the preceding track, or null when the track was created with no predecessor.
     */
    private UID previousTrack;
    private int sortOrder=0;
    private boolean played;

    /**
     * Title and fileName both start as the file's name, and length is the file's size in bytes
     * when the track is created.
     */
    public Track(PeerInfo creator, File file, Track previousTrack) {
        this.id = new UID();
        this.creator = creator;
        this.fileName = file.getName();
        if (previousTrack != null){
            this.previousTrack = previousTrack.id;
        }
        this.title = file.getName();
        this.length = file.length();
        this.played = false;
    }

    public String getTitle() {
        return title;
    }

    public PeerInfo getCreator() {
        return creator;
    }

    public String toString(){
        return title;
    }

    /**
     * Orders by sortOrder alone, ascending, so tracks with sortOrder 1 and 3 sort 1 first whatever
     * their ids.
     */
    public int compareTo(Track o) {
        return Integer.valueOf(sortOrder).compareTo(o.sortOrder);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public UID getId() {
        return id;
    }

    public UID getPreviousTrack() {
        return previousTrack;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    /**
     * Only the UID decides equality, so copies of one track deserialized on different peers stay
     * equal even if their played flag or sortOrder differ.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Track track = (Track) o;

        return id.equals(track.id);

    }

    public int hashCode() {
        return id.hashCode();
    }
}
