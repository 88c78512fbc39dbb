/*
 * A Runnable that holds a seek owner and a position, so a seek can be posted and run later. When
 * run, it seeks the owner's AudioSink to that position.
 */
package unnamed;

public final class DelayedSeekTask implements Runnable {

    public final AudioSink.SeekOwner owner;
    public final long position;

    public DelayedSeekTask(AudioSink.SeekOwner seekOwner, long j2) {
        this.owner = seekOwner;
        this.position = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioSink.SeekOwner owner = this.owner;
        long j2 = this.position;
        AudioSink audioSink = owner.sink;
        int i2 = Constants.apiLevel;
        audioSink.seekTo(j2);
    }
}
