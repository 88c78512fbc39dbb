package unnamed;

/**
 * pendingCount is guarded by countLock and generation by versionLock; the other fields have no
 * lock.
 */
public final class SyncCounters {

  public final Object countLock;
  public final Object versionLock;

  public boolean isClosed;
  public boolean isPaused;

  public String label;
  public long timestamp;

  public int generation;
  public int frameCount;
  public int errorCount;
  public int pendingCount;

  public final void setPending(int value) {
    synchronized (countLock){
      pendingCount = value;
    }
  }

  public final int getPending() {
    synchronized (countLock) {
      return pendingCount;
    }
  }

  public final void incrementPending() {
    synchronized (countLock){
      pendingCount += 1;
    }
  }

  public final void decrementPending() {
    synchronized (countLock){
      pendingCount -= 1;
    }
  }

  public final int getGeneration() {
    synchronized (versionLock){
      return generation;
    }
  }

  public final void bumpGeneration(){
    synchronized (versionLock){
      generation +=1;
    }
  }

  public SyncCounters() {
    countLock = new Object();
    versionLock = new Object();
    this.isClosed = false;
    this.isPaused = false;
    this.generation = 1;
    this.frameCount = 0;
    this.errorCount = 0;
    this.pendingCount = 0;
    this.label = "";
    this.timestamp = 0L;
  }

  /**
   * pendingCount, label and the flags are left as they are; only generation is reset under its
   * lock.
   */
  public final void reset() {
    synchronized (versionLock){
      generation = 1;
    }
    frameCount = 0;
    errorCount = 0;
    timestamp = 0;
  }

  /**
   * Forgets the player state: the counters as after reset, and the pending count, label and
   * flags.
   */
  public final void clear() {
    reset();
    setPending(0);
    label = "";
    isClosed = false;
    isPaused = false;
  }
}
