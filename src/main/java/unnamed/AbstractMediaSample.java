/*
 * Image sample base that leaves tag bundle, timestamp and rotation to subclasses and writes only
 * the rotation into the EXIF orientation.
 */
package unnamed;

public abstract class AbstractMediaSample implements ImageInfo {
    @Override
    public abstract ImageTagBundle getTagBundle();

    @Override
    public abstract long getTimestamp();

    @Override
    public abstract int getRotationDegrees();

    @Override
    public final void populateExifData(ExifInfo.Builder builder) {
        builder.setOrientation(getRotationDegrees());
    }

}
