package unnamed;

/**
 * trackIndex is guarded by trackIndexLock and playCount by playCountLock; the other fields have no
 * lock.
 */
public final class SyncCounters {

  public final Object trackIndexLock;
  public final Object playCountLock;

  public boolean loop;
  public boolean autoPlay;

  public String trackPath;
  public long positionMs;

  public int playCount;
  public int playLimit;
  public int sleepMinutes;
  public int trackIndex;

  public final void setTrackIndex(int value) {
    synchronized (trackIndexLock){
      trackIndex = value;
    }
  }

  public final int getTrackIndex() {
    synchronized (trackIndexLock) {
      return trackIndex;
    }
  }

  public final void incrementTrackIndex() {
    synchronized (trackIndexLock){
      trackIndex += 1;
    }
  }

  public final void decrementTrackIndex() {
    synchronized (trackIndexLock){
      trackIndex -= 1;
    }
  }

  public final int getPlayCount() {
    synchronized (playCountLock){
      return playCount;
    }
  }

  public final void incrementPlayCount(){
    synchronized (playCountLock){
      playCount +=1;
    }
  }

  public SyncCounters() {
    trackIndexLock = new Object();
    playCountLock = new Object();
    this.loop = false;
    this.autoPlay = false;
    this.playCount = 1;
    this.playLimit = 0;
    this.sleepMinutes = 0;
    this.trackIndex = 0;
    this.trackPath = "";
    this.positionMs = 0L;
  }

  /**
   * trackIndex, trackPath and the flags are left as they are; only playCount is reset under its
   * lock.
   */
  public final void reset() {
    synchronized (playCountLock){
      playCount = 1;
    }
    playLimit = 0;
    sleepMinutes = 0;
    positionMs = 0;
  }

  /**
   * Forgets the player state: the counters as after reset, and the track index, track path and
   * flags.
   */
  public final void clear() {
    reset();
    setTrackIndex(0);
    trackPath = "";
    loop = false;
    autoPlay = false;
  }
}
