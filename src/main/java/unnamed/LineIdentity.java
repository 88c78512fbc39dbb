/*
 * A one-argument function object that checks its argument is a non-null String and returns it
 * unchanged. INSTANCE lets callers share one object.
 */
package unnamed;

public final class LineIdentity extends ArityLambda implements ObserverTransform {
    public static final LineIdentity INSTANCE = new LineIdentity();

    public LineIdentity() {
        super(1);
    }

    @Override // unnamed.ObserverTransform
    public final Object invoke(Object obj) {
        String line = (String) obj;
        Intrinsics.checkNotNullParameter(line, "line");
        return line;
    }
}
