/*
 * Receives a future's completer and, depending on mode, either queues a release task on the owning
 * camera's executor or stores the completer as that camera's release completer. The returned
 * string serves as the completer's label.
 */
package unnamed;

public final class ReleaseResolver implements FutureCallbacks.CompleterCallback {
    public final int mode;

    public final CameraStateMachine owner;

    public ReleaseResolver(CameraStateMachine cameraStateMachine, int i) {
        this.mode = i;
        this.owner = cameraStateMachine;
    }

    // Mode 0 queues a release request; any other mode registers the single camera release completer
    @Override
    public final Object attachCompleter(FutureCallbacks.Completer completer) {
        switch (mode) {
            case 0: {
                CameraStateMachine camera = this.owner;
                camera.executor.execute(new CameraTask(camera, completer, 3));
                // getAndIncrement gives the value from before the increment, so successive
                // requests are labeled with consecutive numbers.
                return "Release[request=" + camera.releaseRequestCount.getAndIncrement() + "]";
            }
            default: {
                CameraStateMachine camera = this.owner;
                // A second registration fails this check, because the first one has already filled
                // releaseCompleter.
                ArgumentChecks.checkState(camera.releaseCompleter == null,
                        "Camera can only be released once, so release completer should be null on creation.");
                camera.releaseCompleter = completer;
                return "Release[camera=" + camera + "]";
            }
        }
    }
}
