/*
 * Stores parallel arrays of colors and stop positions. Two colors get stops 0 and 1, three colors
 * get 0, 0.5 and 1, and the list form copies each pair of entries.
 */
package unnamed;

import java.util.List;

public final class GradientStops {
    public final int[] colors;
    public final float[] positions;

    public GradientStops(int 색1, int 색2) {
        this.colors = new int[]{색1, 색2};
        this.positions = new float[]{0.0f, 1.0f};
    }

    public GradientStops(int 색1, int 색2, int 색3) {
        this.colors = new int[]{색1, 색2, 색3};
        this.positions = new float[]{0.0f, 0.5f, 1.0f};
    }

    public GradientStops(List<Integer> colorsList, List<Float> positionsList) {
        int size = colorsList.size();
        this.colors = new int[size];
        this.positions = new float[size];
        // The length follows colorsList, so positionsList needs at least as many entries or get
        // throws; extra positions are ignored.
        for (int i = 0; i < size; i++) {
            this.colors[i] = colorsList.get(i).intValue();
            this.positions[i] = positionsList.get(i).floatValue();
        }
    }
}
