/*
 * Replays one load callback on a MediaSourceListener. It pairs the dispatcher's window index and
 * media period id with the stored load info and media data. All fields are final and set in the
 * constructor, so the task can be queued and run later.
 */
package unnamed;

/**
 * 加载事件回调任务.
 *
 */
public final class BackgroundTask implements Runnable {
    /**
     * 事件分发.
     */
    public final MediaSourceListener.EventDispatcher dispatcher;

    /**
     * 事件监听.
     */
    public final MediaSourceListener listener;

    /**
     * 加载信息.
     */
    public final SequenceId loadEventInfo;

    /**
     * 媒体加载数据.
     */
    public final Target mediaLoadData;
    /** 回调类型.*/
    public final int mode;

	/**
	 * 新建任务.
     *
     * @param dispatcher 事件分发
     * @param listener 事件监听
     * @param loadEventInfo 加载信息
     * @param mediaLoadData 媒体加载数据
     * @param mode 回调类型
     */
    public BackgroundTask(MediaSourceListener.EventDispatcher dispatcher,
            MediaSourceListener listener, SequenceId loadEventInfo,
            Target mediaLoadData, int mode) {
        this.mode = mode;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override
    public void run() {
        // Mode 0 calls onLoadEvent; every other value, negative ones included, falls to
        // onLoadCompleted.
        switch (mode) {
            case 0:
                this.listener.onLoadEvent(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
            break;
            default:
            this.listener.onLoadCompleted(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
        }
    }
}
