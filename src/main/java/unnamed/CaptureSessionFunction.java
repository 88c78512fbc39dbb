/*
 * Works as three functions in one, chosen by kind at construction: 0 checks the surfaces gathered
 * for a capture session, 1 builds and submits one capture request for each stage of an image
 * capture, and any other value handles a capture result for a pending capture. apply casts owner
 * and state to different types for each kind, so the kind given to the constructor must match the
 * objects supplied. Each branch returns an lb0: z20.d for an immediate result, n70.a wrapping an
 * exception, or a value built by z20.i or qb.a.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CaptureSessionFunction implements o6 {
    public final int kind;
    public final Object owner;
    public final Object state;

    @Override
    public final lb0 apply(Object obj) {
        switch (this.kind) {
            case 0:
                j01 session = (j01) this.owner;
                List sources = (List) this.state;
                List surfaces = (List) obj;
                Objects.requireNonNull(session);
                session.toString();
                mc0.a("SyncCaptureSessionBase");
                // A null entry marks a closed surface, and its index picks the matching entry of
                // sources for the error; for example, surfaces [s0, null] reports sources.get(1).
                // Nulls are checked before emptiness, and only a non-empty list with no nulls
                // reaches z20.d.
                return surfaces.contains(null) ? new n70.a(new lp.a("Surface closed", (lp) sources.get(surfaces.indexOf(null)))) : surfaces.isEmpty() ? new n70.a(new IllegalArgumentException("Unable to open capture session without surfaces")) : z20.d(surfaces);
            case 1:
                w50 imageCapture = (w50) this.owner;
                w50.i settings = (w50.i) this.state;
                Void ignored = (Void) obj;
                w50.h defaults = w50.H;
                Objects.requireNonNull(imageCapture);
                mc0.a("ImageCapture");
                ArrayList futures = new ArrayList<>();
                ArrayList<rg> captureConfigs = new ArrayList<>();
                mg bundle;
                String str;
                // With C set, the bundle may hold more than one stage only when x is non-null, and
                // never more than w stages; without C, at most one stage is allowed.
                if (imageCapture.C != null) {
                    bundle = imageCapture.z(ng.a());
                    if (imageCapture.x == null && bundle.a().size() > 1) {
                        return new n70.a(new IllegalArgumentException("No CaptureProcessor can be found to process the images captured for multiple CaptureStages."));
                    }
                    if (bundle.a().size() > imageCapture.w) {
                        return new n70.a(new IllegalArgumentException("ImageCapture has CaptureStages > Max CaptureStage size"));
                    }
                    imageCapture.C.e(bundle);
                    str = imageCapture.C.o;
                } else {
                    bundle = imageCapture.z(ng.a());
                    if (bundle.a().size() > 1) {
                        return new n70.a(new IllegalArgumentException("ImageCapture have no CaptureProcess set with CaptureBundle size > 1."));
                    }
                    str = null;
                }
                // Each stage gets its own request, built from u's fields, A's f list, E, D and the
                // settings in i. The stage's own b().b is applied after the base value from u.
                for (ah stage : bundle.a()) {
                    rg.a builder = new rg.a();
                    rg baseConfig = imageCapture.u;
                    builder.c = baseConfig.c;
                    builder.c(baseConfig.b);
                    builder.a(Collections.unmodifiableList(imageCapture.A.f));
                    builder.d(imageCapture.E);
                    // the first option is only set when no j60 entry is registered
                    Object missing = gq.a(j60.class) == null ? 1 : null;
                    if (missing != null) {
                        builder.b.C(rg.g, settings.a);
                    }
                    builder.b.C(rg.h, settings.b);
                    builder.c(stage.b().b);
                    // When C gives a tag name, every request tags it with its stage id.
                    if (str != null) {
                        builder.f.a.put(str, Integer.valueOf(stage.a()));
                    }
                    builder.b(imageCapture.D);
                    // Every h01 task gets the same captureConfigs list, and that list is then
                    // passed to b().j after the loop.
                    futures.add(qb.a(new h01(imageCapture, builder, captureConfigs, stage)));
                }
                imageCapture.b().j(captureConfigs);
                // db0 gets a copy of futures, so later changes to the local list do not reach it.
                return z20.i(new db0(new ArrayList(futures), true, c7.c()), r50.e, c7.c());
            default:
                w50 target = (w50) this.owner;
                w50.p pending = (w50.p) this.state;
                rd captureResult = (rd) obj;
                w50.h defaultsRef = w50.H;
                Objects.requireNonNull(target);
                // The result is stored on pending before any check, so it is kept even when no
                // trigger follows.
                pending.a = captureResult;
                // When p is set and the result reports g() of 3 and h() of 2, pending.c is marked
                // and ic.j is sent through b().g().
                if (target.p && pending.a.g() == 3 && pending.a.h() == 2) {
                    mc0.a("ImageCapture");
                    pending.c = true;
                    target.b().g().a(ic.j, c7.c());
                }
                boolean triggered = false;
                // B() decides whether to trigger: 0 triggers only when f() is 4, 1 always
                // triggers, 2 never does, and any other value throws AssertionError.
                switch (target.B()) {
                    case 0:
                        triggered = pending.a.f() == 4;
                        break;
                    case 1:
                        triggered = true;
                        break;
                    case 2:
                        break;
                    default:
                        throw new AssertionError(target.B());
                }
                if (!triggered) {
                    return z20.d(null);
                }
                // With z set, a camera whose i().f().d() is 1 ends with null. Otherwise, including
                // when there is no camera, ug runs with mode 1.
                if (target.z) {
                    ye camera = target.a();
                    if (!(camera == null || ((Integer) camera.i().f().d()).intValue() != 1)) {
                        return z20.d(null);
                    }
                    mc0.a("ImageCapture");
                    return qb.a(new ug(target, pending, 1));
                }
                mc0.a("ImageCapture");
                // Without z, pending.d is set before b().a() is chained through z20.i with r50.f.
                pending.d = true;
                return z20.i(target.b().a(), r50.f, c7.c());
        }
    }

    public CaptureSessionFunction(Object owner, Object state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }
}
