/*
 * Renders a page of text lines on a SurfaceView, with a title above, a clock and page label below,
 * and a two-page horizontal flip. Setters for lines, title and label first copy the current value
 * into a previous slot; animateFlip then redraws once or starts a ValueAnimator whose listener
 * gets this view and the mode. Taps, flings and long presses become page-listener calls, and speak
 * reads the current lines through TextToSpeech. Drawing needs viewRect, which exists only after
 * surfaceCreated.
 */
package com.melrovik.privatebox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import android.view.SurfaceView;
import unnamed.DateUtils;
import unnamed.ViewStateCallback;
import unnamed.ReaderSurfaceAnimatorListener;

public final class TxtReaderSurface extends SurfaceView implements SurfaceHolder.Callback, Animatable {
    public static final int FLIP_MODE_NONE = 0;
    public Canvas canvas;
    public int groundColor;
    public GestureDetector gestureDetector;
    public Paint paint;
    public List<String> pages;
    /**
     * Lines current before the last setStrTxt; the final list is refilled in place, so it holds
     * its own copy rather than the caller's list.
     */
    public final java.util.ArrayList previousPages;
    public ViewStateCallback pageListener;
    public float viewHeight;
    public float viewWidth;
    public boolean speechEnabled;
    public SurfaceHolder surfaceHolder;
    public boolean surfaceReady;
    public int txtColor;
    public int titleColor;
    /**
     * Drawing bounds, created in surfaceCreated and resized in surfaceChanged; tap zones use
     * viewWidth and viewHeight instead, which only their setters change.
     */
    public RectF viewRect;
    public ValueAnimator animator;
    /**
     * Offset in pixels of the previous page during a flip; animateFlip(0) zeroes it.
     */
    public float distance;
    public float density;
    public int flipMode;
    public String sectName;
    public String strPage;
    public String previousStrPage;
    public String previousSectName;
    public String currentTime;
    public String previousTime;
    public TextToSpeech tts;
    /**
     * Body size in pixels; title and footer use half, so the default 48 gives 24.
     */
    public int textSize;

    public TxtReaderSurface(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        new HashMap<>();
        this.pages = null;
        this.previousPages = new java.util.ArrayList();
        this.surfaceReady = false;
        this.textSize = 48;
        this.paint = new Paint();
        this.sectName = "";
        this.previousSectName = "";
        this.viewWidth = 0.0F;
        this.viewHeight = 0.0F;
        this.distance = 0;
        this.strPage = "";
        this.density = 1.0F;
        this.speechEnabled = false;
        this.flipMode = 0;
        this.tts = null;
        this.txtColor = Color.BLACK;
        this.groundColor = 0x00E9E2CF;
        this.titleColor = 0xFF444444;
        this.previousStrPage = "";
        this.currentTime = "";
        this.previousTime = "";

        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);

        this.gestureDetector = new GestureDetector(context, new ReaderGestureListener());

        // The detector's result is returned, which decides whether later events of the gesture
        // reach this view.
        this.setOnTouchListener(new ViewTouchListener());
    }

    public final void drawContent(Canvas canvas) {
        String time;
        List pages;
        String sectName;
        String strPage;
        // previousTime is shifted only here, taking the clock text left by the last draw before
        // currentTime is refreshed; the flip branch shows previousTime on the outgoing page
        // without updating it.
        if (this.flipMode == 0) {
            this.previousTime = this.currentTime;
            this.currentTime = DateUtils.formatTime(System.currentTimeMillis());
            pages = this.pages;
            sectName = this.sectName;
            strPage = this.strPage;
            time = this.currentTime;
        } else {
            this.currentTime = DateUtils.formatTime(System.currentTimeMillis());
            // The new page is drawn first, then the canvas shifts and the previous page is painted
            // over it: with distance 300 the previous page starts at x = 300, leaving the new page
            // visible from 0 to 300.
            drawPage(canvas, this.pages, this.sectName, this.strPage, this.currentTime);
            canvas.translate(this.distance, 0.0F);
            pages = this.previousPages;
            sectName = this.previousSectName;
            strPage = this.previousStrPage;
            time = this.previousTime;
        }
        drawPage(canvas, pages, sectName, strPage, time);
    }

    public final void drawPage(Canvas canvas, List<String> pages, String sectName, String strPage, String time) {
        // A null or empty list returns before the background fill, leaving the canvas unchanged.
        if (pages == null || pages.isEmpty()) {
            return;
        }
        int lines = pages.size();

        // The height splits into lines + 4 steps: bottom 1200 with 20 lines gives 50, so the title
        // sits at 50, body lines at 100 to 1050, and the footer at 1150.
        float lineStep = this.viewRect.bottom / ((float) lines + 4);

        paint.setColor(groundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        canvas.drawRect(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(titleColor);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(textSize / 2f);

        canvas.drawText(sectName, textSize, lineStep, paint);
        paint.setColor(txtColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
        // Equals textSize here; it is the left margin of body and footer and the page label's
        // right margin.
        float x1 = paint.getTextSize();
        paint.setStrokeWidth(0);

        float y = lineStep;

        for (String text : pages) {
            final float y2 = lineStep + y;
            canvas.drawText(text, x1, y2, paint);
            y = y2;
        }

        float baseline = viewRect.bottom - lineStep;
        paint.setTextSize(textSize / 2f);
        paint.setColor(titleColor);
        canvas.drawText(time, x1, baseline, paint);
        float w2 = paint.measureText(strPage);
        canvas.drawText(strPage, viewRect.right - w2 - x1, baseline, paint);
    }

    public final void animateFlip(int mode) {
        this.flipMode = mode;
        if (mode == 0) {
            setDistance(0.0f);
            if (surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                drawContent(canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } else {
            // Built once, so the 0 to width range is taken from viewRect at the first nonzero
            // flip, which needs surfaceCreated to have run.
            if (this.animator == null) {
                this.animator = ValueAnimator.ofFloat(0, this.viewRect.width());
                this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
                this.animator.setDuration(600);
            }
            // Old listeners are removed so each run has one listener, built with the current mode.
            this.animator.removeAllUpdateListeners();
            this.animator.addUpdateListener(new ReaderSurfaceAnimatorListener(this, mode));
            start();
        }
    }

    /**
     * Joins lines with no separator; a null or empty page yields a fixed placeholder instead.
     */
    private String getSpeakContent() {
        String content;
        List<String> pages = this.pages;
        if (pages != null && !pages.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = pages.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
            }
            content = sb.toString();
        } else {
            content = "  。";
        }
        return content;
    }

    /**
     * Returns 0 when speech is disabled, -1 when no TextToSpeech is set or a Throwable is raised,
     * else the code from TextToSpeech.speak.
     */
    public final int speak() {
        String content;
        if (!this.speechEnabled) {
            return 0;
        }

        // Each pattern removes, non-greedily and never across 。！？, a fragment in angle brackets,
        // square brackets, parentheses or hash pairs, or from &amp to the next semicolon;
        // "a(note)b" becomes "ab", but a parenthesis that closes after a 。 stays.
        content = this.getSpeakContent()
                .replaceAll("<[^。！？]*?>", "")// HTML标签
                .replaceAll("\\[[^。！？]*?\\]", "")
                .replaceAll("\\([^。！？]*?\\)", "")
                .replaceAll("#[^。！？]*?#", "")
                .replaceAll("&amp[^。！？]*?;", "");// HTML转义符
        int code = -1;

        try {
            if (TextUtils.isEmpty(content)) {
                content = "  ......!";
            }
            if (this.tts != null) {
                // QUEUE_FLUSH drops queued speech, so each call replaces the last; the utterance
                // id comes from the current milliseconds.
                code = this.tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, "pbox" + System.currentTimeMillis());
            }
        } catch (Throwable e) {
            // 完全不处理
        }
        return code;
    }

    public ViewStateCallback getPageListener() {
        return this.pageListener;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public TextToSpeech getTts() {
        return this.tts;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setGroundColor(int groundColor) {
        this.groundColor = groundColor;
    }

    public void setPageListener(ViewStateCallback pageListener) {
        this.pageListener = pageListener;
    }

    public void setSectName(String sectName) {
        // The old title moves to previousSectName so a flip can draw the outgoing page with it;
        // setStrPage and setStrTxt shift their values likewise.
        this.previousSectName = this.sectName;
        this.sectName = sectName;
    }

    public void setSpeech(boolean b) {
        this.speechEnabled = b;
    }

    public void setStrPage(String strPage) {
        this.previousStrPage = this.strPage;
        this.strPage = strPage;
    }

    public void setStrTxt(List<String> strings) {
        this.previousPages.clear();
        if (this.pages != null && !this.pages.isEmpty()) {
            this.previousPages.addAll(this.pages);
        }
        this.pages = strings;
    }

    public void setTTS(TextToSpeech textToSpeech) {
        this.tts = textToSpeech;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void start() {
        if (animator != null) {
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            // end() rather than cancel() jumps to the final value, so update listeners see the end
            // position.
            animator.end();
        }
    }

    public final class ViewTouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }
    }

    public final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onDoubleTap(MotionEvent motionEvent) {
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        public boolean onDown(MotionEvent motionEvent) {
            // Returning true here keeps the detector reporting the rest of the gesture, so flings
            // and taps are seen.
            return true;
        }

        public boolean onFling(MotionEvent ev1, MotionEvent ev2, float vX, float vY) {
            float dX = ev2.getX() - ev1.getX();
            // Thresholds scale with density: at density 2 the fling must travel over 60 pixels
            // horizontally; leftward calls nextPage(1), rightward previousPage(-1).
            if (dX < -30.0F * density && pageListener != null) {
                pageListener.nextPage(1);
            }
            if (dX > 30.0F * density && pageListener != null) {
                pageListener.previousPage(-1);
            }
            return super.onFling(ev1, ev2, vX, vY);
        }

        public void onLongPress(MotionEvent event) {
            if (pageListener != null) {
                pageListener.showPanels();
            }
        }

        public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dX, float dY) {
            return super.onScroll(ev1, ev2, dX, dY);
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (pageListener != null) {
                // In the band from 2/5 to 3/5 of viewHeight, taps right of 3/5 width go forward,
                // left of 2/5 back, and the center toggles panels; elsewhere the screen splits in
                // half. With width 1000 and height 2000, (500, 1000) toggles, while (500, 300)
                // goes back since 500 is not over 500.
                if (!(event.getY() < 2.0F * viewHeight / 5.0F) && !(event.getY() > 3.0F * viewHeight / 5.0F)) {
                    if (event.getX() > 3.0F * viewWidth / 5.0F) {
                        pageListener.nextPage(0);
                    } else if (event.getX() < 2.0F * viewWidth / 5.0F) {
                        pageListener.previousPage(0);
                    } else if (pageListener.isPanelShown()) {
                        pageListener.hidePanels();
                    } else {
                        pageListener.showPanels();
                    }
                } else if (event.getX() > 1.0F * viewWidth / 2.0F) {
                    pageListener.nextPage(0);
                } else {
                    pageListener.previousPage(0);
                }
            }
            return true;
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The top-left corner set in surfaceCreated stays; only the size follows the surface.
        viewRect.bottom = viewRect.top + height;
        viewRect.right = viewRect.left + width;

        if (surfaceReady) {
            canvas = surfaceHolder.lockCanvas();
            drawContent(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        Rect rect = new Rect();
        getDrawingRect(rect);
        viewRect = new RectF(rect);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        stop();
    }
}
