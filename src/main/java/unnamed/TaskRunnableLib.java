package unnamed;

/**
 * Library-internal cases that the obfuscator had merged into TaskRunnable (kinds 0 to 13:
 * CameraX device reopen and completers, Guava and ExoPlayer DRM, DASH, RTSP and
 * SmoothStreaming preparation), moved here unchanged. The real CameraX and ExoPlayer libraries
 * in the build run these inside themselves, so the app needs none of them; this class does not
 * compile against the public libraries and stays out of the build.
 */
public final class TaskRunnableLib implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnableLib(Object target_, int kind_) {
        kind = kind_;
        target = target_;
    }

    @Override
    public final void run() {
        switch (kind) {
			case 0:
				final ApiClient apiClient = (ApiClient) target;

                apiClient.execute();
                break;
			case 1:
				final CameraImpl.DeviceCallback.ReopenTask t = (CameraImpl.DeviceCallback.ReopenTask) target;

                // A cancelled reopen does nothing. Otherwise openDevice(true) runs only after
                // checkState confirms state 6.
                if (!t.cancelled) {
                    ArgumentChecks.checkState(t.outer.outer.state == 6, null);
                    t.outer.outer.openDevice(true);
                }
                break;
			case 2:
				Set<Participant> s = (LinkedHashSet<Participant>) target;

				// Each participant is passed to its own group's accept, in the set's insertion
				// order.
				for (Participant i : s) {
					i.getGroup().accept(i);
				}
				break;
			case 3:
				final SelfProcessor selfProcessor = (SelfProcessor) target;

				selfProcessor.process(selfProcessor);
				break;
			case 4:
				final ResultFuture.Completer completer = (ResultFuture.Completer) target;

				completer.complete(null);
				break;
			case 5:
				final DeferredAction deferredAction = (DeferredAction) target;

				deferredAction.perform();
				break;
			case 6:
				final com.google.android.exoplayer2.drm.b.e reference = (com.google.android.exoplayer2.drm.b.e) target;

				// The e flag makes the body run at most once per reference, even if this task is
				// posted again. d.d(c) is called only when d is non-null.
				if (!reference.e) {
					if (reference.d != null) {
						reference.d.d(reference.c);
					}
					reference.this$0.o.remove(reference);
					reference.e = true;
				}
				break;
			case 7:
				final com.google.android.exoplayer2.drm.a drmCallback = (com.google.android.exoplayer2.drm.a) target;

				drmCallback.d(null);
				break;
			case 8:
				final LoadingPeriod loadingPeriod = (LoadingPeriod) target;

				loadingPeriod.refresh();
				break;
			case 9:
				final DashMediaSource dashMediaSource = (DashMediaSource) target;

				dashMediaSource.D(false);
				break;
			case 10:
				final StreamWrapper streamWrapper = (StreamWrapper) target;

				streamWrapper.checkPrepared();
				break;
			case 11:
				final WrapperPeriod wrapperPeriod = (WrapperPeriod) target;

				wrapperPeriod.onWrapperPrepared();
				break;
			case 12:
				final com.google.android.exoplayer2.source.rtsp.f f = (com.google.android.exoplayer2.source.rtsp.f) target;

				// Preparation is reported at most once: w is set below before onPrepared, and
				// nothing happens once v is set.
				if (!f.v && !f.w) {
					// An early return leaves w false, so a later run of this task checks all
					// formats again.
					for (int i = 0; i < f.k.size(); i++) {
						if (((com.google.android.exoplayer2.source.rtsp.f.d) f.k.get(i)).c.getFormat() == null) {
							// Not all track formats are known yet
							return;
						}
					}

					// w is set before the groups are built, so a repeated run cannot call
					// onPrepared a second time.
					f.w = true;
					// The groups are built from a snapshot of the loader list.
					final FrozenList loaderList = FrozenList.copyOf(f.k);
					CountChecks.checkNonNegative(4, "initialCapacity");
					// There are 4 slots at the start. Adding a fifth group copies the array to
					// expandedCapacity(4, 5) slots.
					Object[] trackGroups = new Object[4];
					int groupCount = 0;
					for (int i = 0; i < loaderList.size(); i++) {
						final SampleBuffer sampleBuffer = ((com.google.android.exoplayer2.source.rtsp.f.d) loaderList.get(i)).c;
						final Format format = sampleBuffer.getFormat();
						// Every format was non-null in the check above, and requireNonNull throws
						// if that no longer holds.
						Objects.requireNonNull(format);
						// Each loader gets one track group holding its single format, in loader
						// order.
						final TrackGroup trackGroup = new TrackGroup(new Format[] {format});
						if (trackGroups.length < groupCount + 1) {
							trackGroups = Arrays.copyOf(trackGroups,
									FrozenCollection.Builder.expandedCapacity(trackGroups.length, groupCount + 1));
						}
						trackGroups[groupCount] = trackGroup;
						groupCount++;
					}
					// Only the first groupCount slots become groups, and any spare slots from
					// growth are ignored.
					f.p = (ArrayFrozenList) FrozenList.fromArray(trackGroups, groupCount);
					PlaybackPeriod.Callback mediaPeriod = f.o;
					// The callback o must be set by now, or this throws after w is already true.
					Objects.requireNonNull(mediaPeriod);
					mediaPeriod.onPrepared(f);
				}
				break;
			case 13:
				final SsMediaSource ssMediaSource = (SsMediaSource) target;
				ssMediaSource.z();
				break;
        }
    }
}
