/*
 * Drives FileReaderService's page loop from engine callbacks: every finished utterance, whatever
 * its id, speaks the next page while the session's used count is at most its limit, with 0 meaning
 * no limit. Otherwise it clears the limiter, broadcasts close = 1 to this package and stops the
 * service. An error re-posts the 3-second prompt, whose end resumes reading.
 */
package com.melrovik.privatebox.service;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;

import com.melrovik.privatebox.tools.CTools;

import unnamed.GlobalState;
import unnamed.ReadLimiter;

public final class TtsProgressListener extends UtteranceProgressListener {

    public final FileReaderService reader;

    public TtsProgressListener(FileReaderService reader) {
        this.reader = reader;
    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onDone(String utteranceId) {
        ReadLimiter limiter = GlobalState.sessionStore;
        if (limiter.limit == 0
                || limiter.getUsed() <= limiter.limit) {
            FileReaderService.speakCurrentPage(reader);
            return;
        }

        limiter.clear();
        Intent intent = new Intent();
        intent.setAction(FileReaderService.class.getName());
        intent.setPackage(CTools.getPacketName());
        intent.putExtra("close", 1);
        reader.getApplicationContext().sendBroadcast(intent);
        reader.stopSelf();
    }

    @Override
    public void onError(String utteranceId) {
        reader.handler.sendEmptyMessageDelayed(66, 3000);
    }
}
