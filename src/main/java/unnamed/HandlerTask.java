package unnamed;

import com.melrovik.privatebox.activity.AudioPlayActivity;

import java.util.List;

/**
 * The music player's message work: 0 (212, track ended) loads the next track if there is one,
 * 1 (214) refreshes the progress once a second.
 */
public final class HandlerTask implements Runnable {
    public final AudioPlayActivity.MessageHandler handler;
    public final int id;

    public HandlerTask(AudioPlayActivity.MessageHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void run() {
        AudioPlayActivity activity = handler.outer;
        if (activity.player == null) {
            return;
        }
        if (id == 0) {
            int next = activity.getNextIndex();
            if (next == -1) {
                return;
            }
            SyncCounters counters = GlobalState.audioState;
            counters.setTrackIndex(next);
            counters.positionMs = 0;
            List<String> list = activity.viewModel.fileList.getValue();
            // Repeat alone replays the current file even when no list was loaded.
            if (list != null && next < list.size()) {
                activity.audioPath = list.get(next);
            }
            activity.loadAudio();
            return;
        }
        // -9223372036854775807L marks an unset duration
        if (activity.duration == -9223372036854775807L || activity.duration == 0) {
            activity.duration = activity.player.getDuration();
            activity.durationView.setText(PermissionUtils.formatTime(activity.duration));
            activity.progressBar.setProgress(0);
        } else {
            long position = activity.player.getCurrentPosition();
            GlobalState.audioState.positionMs = position;
            activity.progressBar.setProgress((int) (position * 100 / activity.duration));
            activity.currentPositionView.setText(PermissionUtils.formatTime(position));
        }
        if (activity.handler != null) {
            activity.handler.sendEmptyMessageDelayed(214, 1000);
        }
    }
}
