/*
 * Bundles several single-method callbacks in one class and picks behaviour by the kind number
 * passed at construction; the shared FACTORY constants are fixed-kind instances. As an extractor
 * factory it builds a new array of container extractors on each call, and the overload that takes
 * a Uri and a map ignores both and returns what the no-argument form returns. As a codec scorer it
 * scores codecs by name, and as a listener consumer it calls one of two methods on each listener
 * it receives.
 */
package unnamed;

import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ExtractorsProvider implements ValueMapper, ListenerConsumer, ExtractorFactory, CodecLookup.Scorer, FrameDecoder.FrameFilter {
    public static final ExtractorsProvider FACTORY_0 = new ExtractorsProvider(0);
    public static final ExtractorsProvider FACTORY_1 = new ExtractorsProvider(1);
    public static final ExtractorsProvider FACTORY_2 = new ExtractorsProvider(2);
    public static final ExtractorsProvider FACTORY_3 = new ExtractorsProvider(3);
    public static final ExtractorsProvider FACTORY_4 = new ExtractorsProvider(4);
    public static final ExtractorsProvider FACTORY_6 = new ExtractorsProvider(6);
    public static final ExtractorsProvider FACTORY_12 = new ExtractorsProvider(12);
    public static final ExtractorsProvider FACTORY_14 = new ExtractorsProvider(14);
    public static final ExtractorsProvider FACTORY_16 = new ExtractorsProvider(16);
    public static final ExtractorsProvider FACTORY_17 = new ExtractorsProvider(17);
    public static final ExtractorsProvider FACTORY_18 = new ExtractorsProvider(18);
    public static final ExtractorsProvider FACTORY_19 = new ExtractorsProvider(19);
    public static final ExtractorsProvider FACTORY_20 = new ExtractorsProvider(20);
    public static final ExtractorsProvider FACTORY_21 = new ExtractorsProvider(21);
    public static final ExtractorsProvider FACTORY_22 = new ExtractorsProvider(22);
    public static final ExtractorsProvider FACTORY_23 = new ExtractorsProvider(23);
    public final int kind;

    public ExtractorsProvider(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 12 yields no extractors, kinds 13 to 18 each yield one specific extractor, and every
     * other kind falls back to a single FallbackExtractor; for example, FACTORY_0 and FACTORY_23
     * both get the fallback.
     */
    public final ContainerExtractor[] createExtractors() {
        switch (kind) {
            case 12: {
                int flags = DefaultExtractors.DEFAULT_FLAGS;
                return new ContainerExtractor[0];
            }
            case 13: return new ContainerExtractor[]{new StreamExtractor()};
            case 14: return new ContainerExtractor[]{new FrameExtractor()};
            case 15: return new ContainerExtractor[]{new PacketExtractor(0)};
            case 16: return new ContainerExtractor[]{new ChunkExtractor()};
            case 17: return new ContainerExtractor[]{new SampleExtractor(0)};
            case 18: return new ContainerExtractor[]{new HeaderExtractor()};
            default: return new ContainerExtractor[]{new FallbackExtractor(0)};
        }
    }

    @Override
    public final Object apply(Object obj) {
        Boolean booleanValue;
        List list;
        TimestampedImage timestampedImage;
        switch (this.kind) {
            case 0:
                booleanValue = (Boolean) obj;
                break;
            case 1:
                list = (List) obj;
                break;
            default:
                timestampedImage = (TimestampedImage) obj;
                break;
        }
        Camera2Provider.Config config = Camera2Provider.DEFAULT_CONFIG;
        return null;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 10 takes the first branch, and every other kind, including each FACTORY constant,
        // takes the default branch.
        switch (this.kind) {
            case 10:
                ((com.google.android.exoplayer2.drm.e.a) obj).a();
                return;
            default:
                ((com.google.android.exoplayer2.drm.e.a) obj).c();
                return;
        }
    }

    @Override
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        ExtractorsProvider noFrames = FrameDecoder.NO_FRAMES;
        return false;
    }

    @Override
    public final int score(Object obj) {
        // Throws ClassCastException if the input is not a CodecDescriptor.
        CodecDescriptor codecDescriptor = (CodecDescriptor) obj;
        Pattern pattern = CodecLookup.CODEC_PATTERN;
        // Scores 1 for codec names that begin with OMX.google and 0 for all others.
        return codecDescriptor.name.startsWith("OMX.google") ? 1 : 0;
    }

    @Override
    public final ContainerExtractor[] createExtractors(Uri uri, Map map) {
        switch (this.kind) {
            default: {
                int flags = DefaultExtractors.DEFAULT_FLAGS;
                return createExtractors();
            }
        }
    }
}
