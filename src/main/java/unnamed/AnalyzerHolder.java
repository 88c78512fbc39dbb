package unnamed;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

/**
 * The camera screen's frame analyzer. It holds no state; each frame is only closed, so the next
 * one can arrive.
 */
public final class AnalyzerHolder implements ImageAnalysis.Analyzer {
    public static final AnalyzerHolder INSTANCE = new AnalyzerHolder();

    @Override
    public void analyze(ImageProxy image) {
        image.close();
    }
}
