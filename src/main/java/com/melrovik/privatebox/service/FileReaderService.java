/*
 * Reads a document aloud page by page through Android text-to-speech, using the path held in
 * GlobalState.sessionStore. onCreate builds the engine and handler only when that file exists. A
 * successful onInit posts message 66, whose spoken prompt carries the id "END".
 * TtsProgressListener, attached here, calls speakCurrentPage whenever an utterance finishes.
 * speakCurrentPage works out the next page from the RecordDatabase record, reads and deletes a
 * cache file for it, strips bracketed text and queues the result, so each page's completion starts
 * the next until no page can be produced or the limiter stops the service.
 */
package com.melrovik.privatebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.melrovik.privatebox.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.PdfRecord;
import unnamed.PdfTextCache;
import unnamed.PermissionUtils;
import unnamed.ReadLimiter;
import unnamed.RecordDatabase;
import unnamed.TtsUtils;

/**
 * 文件读取服务
 */
@SuppressWarnings("deprecation")
public class FileReaderService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Stays null when the session file is missing, no default engine is found or creation fails,
     * and is set back to null in onDestroy.
     */
    public TextToSpeech tts = null;

    public TtsHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        ReadLimiter limiter = GlobalState.sessionStore;
        File file = new File(limiter.path);
        if (!file.exists()) {
            return;
        }
        // Without an existing session file the method returns before this, leaving handler and tts
        // null, so onInit posts nothing and the service stays idle.
        handler = new TtsHandler();
        String defaultEngine = TtsUtils.getDefaultTtsEngine(getApplicationContext());
        if (defaultEngine != null) {
            tts = TtsUtils.createTextToSpeech(getApplicationContext(),
                    this, defaultEngine);
            if (tts != null) {
                tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
                //语速
                int speed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt
                        (getApplicationContext().getResources().getString(R.string.reader_speech_speed), 90);
                // The stored value is a percentage: the default 90 gives a rate of 0.9, and 150
                // would give 1.5.
                float rate = (float) speed / 100;
                tts.setSpeechRate(rate);
                //音调
                tts.setPitch((float) 0.8);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (handler != null) {
            // Drops pending messages 2 and 66 so neither runs after the engine has been shut down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (TextToSpeech.SUCCESS == status) {
            if (handler != null) {
                // The 3000 ms delay comes before the prompt; when the prompt finishes,
                // TtsProgressListener.onDone starts the first page.
                handler.sendEmptyMessageDelayed(66, 3000);
            }
        }
    }

    // handler class：
    public final class TtsHandler extends Handler {

        public int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A self-reposting one-second watchdog: the first five ticks only raise retryCount
                // to 5, and from then on each tick that finds the engine silent speaks the current
                // page and restarts the count, so a stall is retried after about six seconds.
                case 2:
                    if (handler != null) {
                        if (retryCount < 5) {
                            retryCount++;
                        } else if (!tts.isSpeaking()) {
                            speakCurrentPage(FileReaderService.this);
                            retryCount = 0;
                        }
                        try {
                            handler.sendEmptyMessageDelayed(2, 1000);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                case 66:
                    HashMap<String, String> myHashAlarm = new HashMap<>();
                    // QUEUE_FLUSH discards anything still queued, and the id lets the listener's
                    // onDone fire when the prompt ends.
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END");
                    tts.speak("正在准备播音，请稍等。。。。。。",
                            TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /*播报*/
    public static void speakCurrentPage(FileReaderService obj) {
        ReadLimiter limiter = GlobalState.sessionStore;
        String path = limiter.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        RecordDatabase db = new RecordDatabase(obj.getApplicationContext());
        String remark = db.getFileRemark(path);
        boolean isNumeric = PermissionUtils.isNumeric(remark);
        // When no cache file can be produced for the page, nothing is spoken and the chain of
        // utterances ends here.
        File cacheFile = new PdfTextCache(obj.getApplicationContext(), path).createCacheFile(30);
        if (null == cacheFile || !cacheFile.exists()) {
            db.close();
            return;
        }
        PdfRecord pdfFile = db.findFileInfoByName(path);
        long pageIndex = pdfFile.offset;
        long cacheSize = pdfFile.lastAccess;
        long pageNum = 0;
        // With a numeric remark, reading is over once pageNum * 100 exceeds the remark by more
        // than 100: remark 450 with lastAccess 5 gives pageNum 6 and 600 - 450 = 150, so it stops;
        // lastAccess 4 gives 500 - 450 = 50 and reading goes on.
        if (isNumeric) {
            pageNum = cacheSize + 1;
            int i = Integer.parseInt(remark);
            if ((pageNum * 100) > i
                    && (pageNum * 100 - i) > 100) {
                db.close();//关闭数据库

                HashMap<String, String> myHashAlarm = new HashMap<>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END");
                obj.tts.speak("已经读完，请重新开始",
                        TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                return;
            }
        } else {
            // Other records take their next page number from the database instead.
            pageNum = db.findNextFileSaveId(pageIndex, cacheSize);
        }

        limiter.save();//保存阅读的器的参数
        // The limiter and record are saved before the cache is read, so they advance even if
        // reading or speaking this page fails.
        db.updateFileInfoParentAndLength(pageIndex, pageNum, 1);//更新记录
        db.close();
        RandomAccessFile fis = null;
        ArrayList<String> partContent = new ArrayList<>();
        try {
            fis = new RandomAccessFile(cacheFile, "r");
            String line;
            // RandomAccessFile.readLine turns each byte into one char without decoding, which is
            // why every line passes through FileUtils.reencodeUtf8 below.
            while ((line = fis.readLine()) != null) {
                partContent.add(line);
            }
        } catch (Exception ignored) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The cache file is deleted whether or not reading succeeded; a read error leaves only the
        // lines gathered so far.
        FileUtils.deleteFile(cacheFile);// 立即删除

        StringBuilder tmpBuffer = new StringBuilder();
        // Lines are trimmed and joined with no separator, so "ab " and " cd" become "abcd"; lines
        // empty after re-encoding are dropped.
        for (String line : partContent) {
            line = line.trim();
            line = FileUtils.reencodeUtf8(line);
            if (!TextUtils.isEmpty(line)) {
                tmpBuffer.append(line);
            }
        }
        // The patterns are reluctant on one joined string, so "a<b>c<d>e" becomes "ace", and
        // only the text inside each pair of markers is dropped.
        StringBuilder speakTxt = new StringBuilder(tmpBuffer.toString().replaceAll("<.*?>", "")
                .replaceAll("\\[.*?\\]", "").replaceAll("\\(.*?\\)", ""));
        speakTxt = new StringBuilder(speakTxt.toString().replaceAll("#.*?#", ""));//替换注释

        int length;
        int j = 0;
        if (null != obj.tts) {
            if (!speakTxt.toString().trim().isEmpty()) {
                HashMap<String, String> myHashAlarm = new HashMap<>();
                length = speakTxt.length();
                // Text of up to 3000 chars is spoken as one flushed utterance tagged "END".
                if (length <= 3000) {
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END");
                    obj.tts.speak(speakTxt.toString(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                    return;
                }

                // Longer text is appended in 3000-char chunks with QUEUE_ADD, and only the last
                // chunk carries the "END" id. For length 7500, i is 2 and the chunks are 0-3000,
                // 3000-6000 and 6000-7500; for exactly 6000 the third pass queues an empty string
                // with the id.
                int i = length / 3000;
                while (j < i + 1) {
                    if ((j + 1) * 3000 > length) {
                        String playContent = speakTxt.substring(j * 3000);
                        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END");
                        obj.tts.speak(playContent, TextToSpeech.QUEUE_ADD, myHashAlarm);
                    } else {
                        String playContent = speakTxt.substring(j * 3000, (j + 1) * 3000);
                        obj.tts.speak(playContent, TextToSpeech.QUEUE_ADD, null);
                    }
                    j++;
                }
            }
        }
    }
}
