/*
 * Adds a 90-degree arc of radius inner*half starting at 180 degrees, then a line to (radius, 0).
 */
package unnamed;

public final class ArcTransform extends TransformBase {

    @Override
    public void transform(PathBuilder builder, float half, float inner) {
        builder.arcTo(inner * half, 180, 90);
        builder.lineTo((float)(Math.sin(Math.toRadians(90)) * inner * half), (float)(Math.sin(Math.toRadians(0)) * inner * half));
    }
}
