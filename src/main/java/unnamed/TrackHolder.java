/*
 * Lets callers read a timestamp and read or replace a Track.
 */
package unnamed;

public interface TrackHolder {
    long getTimestamp();

    Track getTrack();

    void setTrack(Track track);
}
