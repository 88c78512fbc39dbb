/*
 * Reads a document aloud through Android text-to-speech one section at a time, where sections are
 * ranges of lines from a cache file chosen by the session's index. onCreate creates the engine
 * through initTts only when the session file exists; onInit then sets rate, pitch and an inline
 * progress listener, and posts prompt 66. Each completed final utterance calls speakNextSection,
 * which loads the section named by the record's currentPage, advances that counter, moves to the
 * next page's cache when a section comes back empty, and speaks the text in pieces. A failed speak
 * rebuilds the engine, whose onInit posts the prompt again and so resumes the chain.
 */
package com.melrovik.privatebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.tools.CTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CachePathProvider;
import unnamed.FileCounter;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.PdfRecord;
import unnamed.PermissionUtils;
import unnamed.ReadLimiter;
import unnamed.RecordDatabase;
import unnamed.TtsUtils;
import unnamed.UiHelper;

public class FileReaderServiceV2 extends Service implements TextToSpeech.OnInitListener {
    /**
     * Replaced by initTts after a failed speak, which is why onInit, not onCreate, applies rate,
     * pitch and listener to each new engine.
     */
    public TextToSpeech tts = null;

    public TtsHandlerV2 handler;

    @Override
    public void onCreate() {
        super.onCreate();
        ReadLimiter limiter = GlobalState.sessionStore;
        File file = new File(limiter.path);
        if (!file.exists()) {
            return;
        }
        handler = new TtsHandlerV2();
        initTts();
    }

    

    /**
     * Leaves tts as it was when no default engine is found; onInit runs later through the listener
     * passed here.
     */
    public final void initTts() {
        String defaultEngine = TtsUtils.getDefaultTtsEngine(getApplicationContext());
        if (defaultEngine != null) {
            tts = TtsUtils.createTextToSpeech(getApplicationContext(),
                    this, defaultEngine);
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
            // With handler null, message 2 stops reposting itself, since that case checks the
            // field first.
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (TextToSpeech.SUCCESS == status) {
            if (handler != null) {
                // The prompt's id "END" is not "pboxpart", so its onDone starts the first section
                // through speakNextSection.
                handler.sendEmptyMessageDelayed(66, 3000);
            }
            //语速
            int speed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt
                    (getApplicationContext().getResources().getString(R.string.reader_speech_speed), 90);
            float rate = (float) speed / 100;
            tts.setSpeechRate(rate);
            //音调
            tts.setPitch((float) 0.8);
            //回调
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    // The id "pboxpart" marks pieces that are not the last of a section; ignoring
                    // them means only the final piece moves reading on.
                    if ("pboxpart".equals(utteranceId)) {
                        return;
                    }
                    ReadLimiter limiter = GlobalState.sessionStore;
                    // A limit of 0 means no limit; otherwise reading continues while getUsed() is
                    // at most limit, so with limit 10 a used count of 10 continues and 11 closes
                    // the service.
                    if (limiter.limit == 0
                            || limiter.getUsed() <= limiter.limit) {
                        speakNextSection(FileReaderServiceV2.this);
                        return;
                    }

                    limiter.clear();
                    Intent intent = new Intent();
                    // The close broadcast is limited to this app's package, uses the class name as
                    // action and carries close = 1.
                    intent.setPackage(CTools.getPacketName());
                    intent.setAction(FileReaderServiceV2.class.getName());
                    intent.putExtra("close", 1);
                    getApplicationContext().sendBroadcast(intent);
                    FileReaderServiceV2.this.stopSelf();
                }

                @Override
                public void onError(String utteranceId) {
                    // After an error the prompt is posted again after 3 s, and its completion
                    // restarts reading.
                    handler.sendEmptyMessageDelayed(66, 3000);
                }
            });

        }
    }

    // handler class：
    public final class TtsHandlerV2 extends Handler {

        public int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (handler != null) {
                        // Same watchdog as in FileReaderService: five counted ticks, then each
                        // tick that finds the engine silent speaks the next section and restarts
                        // the count.
                        if (retryCount < 5) {
                            retryCount++;
                        } else if (!tts.isSpeaking()) {
                            speakNextSection(FileReaderServiceV2.this);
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
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "END");
                    // tts may be null here when initTts found no engine.
                    if (tts != null) {
                        tts.speak("正在准备播音，请稍等。。。。。。",
                                TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /*播报*/
    public static void speakNextSection(FileReaderServiceV2 obj) {
        UiHelper.checkLoginTimeout(obj);
        ReadLimiter limiter = GlobalState.sessionStore;
        String path = limiter.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        RecordDatabase db = RecordDatabase.INSTANCE;
        String remark = db.getFileRemark(path);
        boolean isNumeric = PermissionUtils.isNumeric(remark);
        CachePathProvider provider = new CachePathProvider(path);
        // Without a cache file for the current index nothing is spoken, which ends the chain of
        // onDone callbacks.
        File cacheFile = provider.getCacheFile(limiter.index);
        if (null == cacheFile || !cacheFile.exists()) {
            return;
        }
        int totalPages = FileUtils.readFileCount(cacheFile);
        PdfRecord pdfFile = db.findFileInfoByName(path);
        List<String> partContent = new ArrayList<>();
        try {
            // An exception keeps the empty list, so it is handled like a used-up cache below.
            partContent = obj.loadSections(cacheFile, pdfFile.currentPage, totalPages);
        } catch (Exception ignored) {
        }
        try {
            if (partContent.isEmpty()) {
                //重新计算一个 页码位置
                long pageNum = 0;
                long cacheSize;
                if (isNumeric) {
                    cacheSize = pdfFile.lastAccess;
                    pageNum = cacheSize + 1;
                    int i = Integer.parseInt(remark);
                    // Same end rule as FileReaderService, except that finishing sets pageNum to 0:
                    // remark 450 with lastAccess 5 gives 600 - 450 = 150 > 100.
                    if ((pageNum * 100) > i
                            && (pageNum * 100 - i) > 100) {
                        pageNum = 0;
                    }
                } else {
                    cacheSize = pdfFile.lastAccess;
                    pageNum = db.findNextFileSaveId(pdfFile.offset, cacheSize);
                }
                // A page of 0, or one equal to the current lastAccess, leaves nowhere to move, so
                // the record's page is reset to 0, the cache deleted, and the method returns
                // without speaking, which stops the reading.
                if (pageNum == 0 || pageNum == pdfFile.lastAccess) {
                    //清除当前记录
                    db.updateFileInfoParentAndLength(pdfFile.offset, 0, 1);
                    FileUtils.deleteFile(cacheFile);
                    return;
                } else {
                    // Moving to a new page stores it with 1 as the third argument, then fetches
                    // the cache for the session's index and reads its count again.
                    pdfFile.lastAccess = pageNum;
                    FileUtils.deleteFile(cacheFile);// 立即删除
                    //更新当前的阅读
                    db.updateFileInfoParentAndLength(pdfFile.offset, pageNum, 1);
                    //重新计算页码
                    ReadLimiter limiter2 = GlobalState.sessionStore;
                    cacheFile = provider.getCacheFile(limiter2.index);
                    if (null != cacheFile && cacheFile.exists()) {
                        totalPages = FileUtils.readFileCount(cacheFile);
                    }
                    limiter2.save();//保存阅读的器的参数
                }
            } else {
                long offset = pdfFile.offset;
                long cacheSize = pdfFile.lastAccess;
                ///更新当前的阅读
                db.updateFileInfoParentAndLength(offset, cacheSize, pdfFile.currentPage + 1);
            }
            if (partContent.isEmpty()) {//再次处理
                // After a page change the record is read again, so the section just stored, 1, is
                // loaded from the new cache and then advanced to 2.
                pdfFile = db.findFileInfoByName(path);
                int page = pdfFile.currentPage;
                if (null != cacheFile && cacheFile.exists()) {
                    partContent = obj.loadSections(cacheFile, page, totalPages);
                }            ///更新当前的阅读
                long offset = pdfFile.offset;
                long cacheSize = pdfFile.lastAccess;
                db.updateFileInfoParentAndLength(offset, cacheSize, page + 1);
            }
        } catch (Exception ignored) {
        }

        String speakTxtStr;
        if (partContent.isEmpty()) {
            // A placeholder keeps something to speak, so onDone still fires and the chain
            // continues even when no section was loaded.
            speakTxtStr = "  。";
        } else {
            StringBuilder speakTxt = new StringBuilder();
            for (String line : partContent) {
                speakTxt.append(line);
            }
            speakTxtStr = speakTxt.toString();
        }
        // Reluctant patterns: "a(b)c(d)e" becomes "ace".
        String realContent = speakTxtStr.replaceAll("<.*?>", "")
                .replaceAll("\\[.*?\\]", "")
                .replaceAll("\\(.*?\\)", "")
                .replaceAll("#.*?#", "");

        int result = -1;
        try {
            if (TextUtils.isEmpty(realContent)) {
                // Also covers text made only of markers, which the patterns above remove entirely.
                realContent = "  ......!";
            }
            if (null != obj.tts) {
                // A timestamped id is unique per call, so onDone fires for every section. Text
                // longer than TextToSpeech.getMaxSpeechInputLength() is queued in parts, and only
                // the last part's onDone moves on.
                int max = TextToSpeech.getMaxSpeechInputLength();
                int queueMode = TextToSpeech.QUEUE_FLUSH;
                int i = 0;
                while (i < realContent.length()) {
                    // A piece never ends on a high surrogate: if the char at end - 1 is one, end
                    // moves back by one so the pair stays together in the next piece.
                    int end = Math.min(realContent.length(), i + max);
                    if (end < realContent.length() && end - i > 1
                            && Character.isHighSurrogate(realContent.charAt(end - 1))) {
                        end--;
                    }
                    String id = end < realContent.length() ? "pboxpart" : "pbox" + System.currentTimeMillis();
                    result = obj.tts.speak(realContent.substring(i, end), queueMode, null, id);
                    if (result == TextToSpeech.ERROR) {
                        break;
                    }
                    // The first piece flushes the queue and later pieces are appended behind it.
                    queueMode = TextToSpeech.QUEUE_ADD;
                    i = end;
                }
            }
        } catch (Exception ignored) {
        }
        // result starts at -1, the value of TextToSpeech.ERROR, so a null engine or an exception
        // before the first speak also leads to a rebuild.
        if (result == TextToSpeech.ERROR) {//失败处理
            if (null != obj.tts) {
                obj.tts.stop();
                obj.tts.shutdown();
                obj.tts = null;
            }
            obj.initTts();
        }
    }

    public final List<String> loadSections(File cacheFile, int section, int sectionSize) {
        List<String> partContent;
        int pageSize = GlobalState.sessionStore.pageSize;
        int start = (section - 1) * pageSize, end = (section) * pageSize - 1;
        if (end > sectionSize) {
            end = sectionSize;
        }
        FileCounter fileCounter = new FileCounter(cacheFile);
        partContent = fileCounter.readRange(start, end);
        return partContent;
    }

}
