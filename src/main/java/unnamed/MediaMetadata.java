/*
 * Immutable set of descriptive media fields, filled from a MediaMetadataBuilder. A builder can be
 * seeded from an existing instance to make an edited copy and then build it again. equals and
 * hashCode cover every field except extras, and they compare the artwork bytes by content, so the
 * two methods agree for any pair of instances.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

public final class MediaMetadata {
  public final CharSequence title;
  public final CharSequence artist;
  public final CharSequence displayTitle;
  public final CharSequence subtitle;
  public final CharSequence description;
  public final Uri artworkUri;
  /**
   * Holds the same array reference as the builder, with no copy made, so writing into that array
   * later also changes this instance and its hash.
   */
  public final byte[] artworkData;
  public final Uri mediaUri;
  public final Boolean isBrowsable;
  /**
   * Left out of both equals and hashCode, so two instances that differ only in extras are equal.
   */
  public final Bundle extras;
  public final Integer recordingYear;
  public final Integer totalTracks;
  public final Integer trackNumber;
  public final Integer discNumber;
  public final CharSequence albumTitle;
  public final CharSequence albumArtist;
  /**
   * Built from an empty builder, so every field is null.
   */
  public static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

  public MediaMetadata(MediaMetadataBuilder builder) {
    title = builder.title;
    artist = builder.artist;
    albumTitle = builder.albumTitle;
    albumArtist = builder.albumArtist;
    displayTitle = builder.displayTitle;
    subtitle = builder.subtitle;
    description = builder.description;
    artworkUri = builder.artworkUri;
    artworkData = builder.artworkData;
    mediaUri = builder.mediaUri;
    trackNumber = builder.trackNumber;
    totalTracks = builder.totalTracks;
    discNumber = builder.discNumber;
    isBrowsable = builder.isBrowsable;
    recordingYear = builder.recordingYear;
    extras = builder.extras;
  }

  @Override
  public final boolean equals(Object o) {
    // Identical references are equal at once. Otherwise the classes must match exactly, by
    // getClass and not by instanceof.
    if (this != o) {
      if (o != null) {
        Class class1 = o.getClass();
        if (MediaMetadata.class == class1) {
          MediaMetadata metadata = (MediaMetadata) o;
          // Util.areEqual treats two nulls as equal, so unset fields match each other. The two
          // comparisons of null with null are always true and do not change the result.
          return Util.areEqual(title, metadata.title)
                          && Util.areEqual(artist, metadata.artist)
                          && Util.areEqual(albumTitle, metadata.albumTitle)
                          && Util.areEqual(albumArtist, metadata.albumArtist)
                          && Util.areEqual(displayTitle, metadata.displayTitle)
                          && Util.areEqual(subtitle, metadata.subtitle)
                          && Util.areEqual(description, metadata.description)
                          && Util.areEqual(artworkUri, metadata.artworkUri)
                          && Util.areEqual(null, null)
                          && Util.areEqual(null, null)
                          && Arrays.equals(artworkData, metadata.artworkData)
                          && Util.areEqual(mediaUri, metadata.mediaUri)
                          && Util.areEqual(trackNumber, metadata.trackNumber)
                          && Util.areEqual(totalTracks, metadata.totalTracks)
                          && Util.areEqual(discNumber, metadata.discNumber)
                          && Util.areEqual(isBrowsable, metadata.isBrowsable)
                          && Util.areEqual(recordingYear, metadata.recordingYear)
                  ? true
                  : false;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    // The slots follow the same fields as equals, with extras absent. artworkData enters as
    // Arrays.hashCode, so arrays with the same content hash alike, as Arrays.equals requires.
    Object[] data =
            new Object[] {
                    title,
                    artist,
                    albumTitle,
                    albumArtist,
                    displayTitle,
                    subtitle,
                    description,
                    artworkUri,
                    null,
                    null,
                    Arrays.hashCode(artworkData),
                    mediaUri,
                    trackNumber,
                    totalTracks,
                    discNumber,
                    isBrowsable,
                    recordingYear
            };
    // The result is built from every element's hash with a multiplier of 31; null elements count
    // as 0.
    return Arrays.hashCode(data);
  }

  /**
   * Mutable public fields with no setters; build reads them only at the moment it is called.
   */
  public static final class MediaMetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public CharSequence albumTitle;
    public CharSequence albumArtist;
    public CharSequence displayTitle;
    public CharSequence subtitle;
    public CharSequence description;
    public Uri artworkUri;
    public byte[] artworkData;
    public Uri mediaUri;
    public Integer trackNumber;
    public Integer totalTracks;
    public Integer discNumber;
    public Boolean isBrowsable;
    public Integer recordingYear;
    public Bundle extras;

    /**
     * Copies references only, so the artwork array and the extras Bundle are shared with the
     * source instance.
     */
    public MediaMetadataBuilder(MediaMetadata metadata) {
      title = metadata.title;
      artist = metadata.artist;
      albumTitle = metadata.albumTitle;
      albumArtist = metadata.albumArtist;
      displayTitle = metadata.displayTitle;
      subtitle = metadata.subtitle;
      description = metadata.description;
      artworkUri = metadata.artworkUri;
      artworkData = metadata.artworkData;
      mediaUri = metadata.mediaUri;
      trackNumber = metadata.trackNumber;
      totalTracks = metadata.totalTracks;
      discNumber = metadata.discNumber;
      isBrowsable = metadata.isBrowsable;
      recordingYear = metadata.recordingYear;
      extras = metadata.extras;
    }

    public MediaMetadataBuilder() {}

    public final MediaMetadata build() {
      // Each call returns a new instance; setting builder fields afterwards does not change
      // instances already built.
      return new MediaMetadata(this);
    }
  }
}
