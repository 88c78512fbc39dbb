/*
 * Finds every view of the text reader layout once under the given root and keeps them in final
 * fields. Several views are stored under two or three names, so code that uses either name reaches
 * the same object. bind is the only way to build it; each call runs all the lookups again.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.ReadStateView;
import com.melrovik.privatebox.view.SimpleToggleButton;
import com.melrovik.privatebox.view.TipSeekBar;
import com.melrovik.privatebox.view.TipSeekBarForCharSize;
import com.melrovik.privatebox.view.TxtReaderSurface;

/**
 * View binding of layout fragment_txt_reader. TXTReaderActivity and ReaderFragment (with its
 * listeners) name the same views differently, so some views are held under two names.
 */
public final class ReaderBinding {
    /**
     * The view all lookups run under; ReaderFragment's toggle listeners also search it directly
     * for panels not kept here.
     */
    public final View root;
    /**
     * Both names get the same reader surface through a chained assignment; changing one lookup
     * changes both fields.
     */
    public final TxtReaderSurface readerSurface;
    public final TxtReaderSurface readerView;
    public final ConstraintLayout topPanel;
    public final ConstraintLayout overlay;
    public final ConstraintLayout bottomPanel;
    /**
     * Not a separate view: it is set to bottomPanel below, so hiding or showing loadingView
     * toggles the reader_setting_config panel.
     */
    public final View loadingView;
    public final View hiddenView;
    public final Button backButton;
    public final Button prevSectionButton, btnSecond;
    public final Button prevPageButton, btnFirst;
    public final Button nextSectionButton, btnFourth;
    public final Button nextPageButton, btnThird;
    public final Button skipButton, btnSixth;
    public final Button paragraphButton, btnFifth;
    public final Button forwardButton, btnSeventh;
    public final ReadStateView readStateView, readSwitch;
    public final ReadStateView speechSwitch, speechButton;
    public final TextView sectionsText, sectionButton;
    public final RadioGroup pdfPageGroup, pageSizeGroup;
    public final RadioGroup toggleGroup;
    public final TipSeekBarForCharSize fontSizeSeek, fontSizeBar;
    public final TipSeekBar intervalSeek, intervalBar;
    public final TipSeekBar positionSeek, columnBar;
    public final TipSeekBar speedSeek, pageBar;
    public final TipSeekBar speechRateSeek, speechRateBar;
    public final SimpleToggleButton speechToggle, ttsToggle;
    public final SimpleToggleButton simpleModeSwitch;
    public final TextView simpleModeHint, formatTip;
    public final ImportTextView importTextView;
    // the setting toggles and their panels
    public final ToggleButton firstToggle, secondToggle, thirdToggle, fourthToggle;
    public final CompoundButton formatSettingToggle, bottomTipSwitch, pageToggle;
    public final CompoundButton menuToggle, lockSwitch, layoutToggle;
    public final CompoundButton colorSettingToggle, pageNumberSwitch, displayToggle;
    public final CompoundButton optionsToggle, fontSwitch, fontToggle;
    public final CompoundButton customColorToggle, modeSwitch, listToggle;
    public final View formatSettingLayout, customColorLayout, menuPanel, optionsPanel;

    /**
     * Fields are filled in order, and the aliases in the last block read the toggle fields set
     * just before them, so those lines must stay after the ones that set firstToggle to
     * fourthToggle.
     */
    private ReaderBinding(View root) {
        this.root = root;
        // findViewById is generic, so the result is cast to the field's type here; an id whose
        // view has another type fails with a ClassCastException when bind runs.
        readerSurface = readerView = root.findViewById(R.id.txt_reader);
        topPanel = overlay = root.findViewById(R.id.txt_reader_buttons);
        bottomPanel = root.findViewById(R.id.reader_setting_config);
        // Reuses bottomPanel, so ReaderPageClickListener's paragraph button and
        // ReaderReadingClickListener's hiding of loadingView both act on the settings config
        // panel.
        loadingView = bottomPanel;
        hiddenView = root.findViewById(R.id.reader_hidden_view);
        backButton = root.findViewById(R.id.exit_reader);
        prevSectionButton = btnSecond = root.findViewById(R.id.reader_prev_section);
        prevPageButton = btnFirst = root.findViewById(R.id.reader_prev_page);
        nextSectionButton = btnFourth = root.findViewById(R.id.reader_next_section);
        nextPageButton = btnThird = root.findViewById(R.id.reader_next_page);
        skipButton = btnSixth = root.findViewById(R.id.reader_skip);
        paragraphButton = btnFifth = root.findViewById(R.id.reader_paragraph);
        forwardButton = btnSeventh = root.findViewById(R.id.reader_forward);
        readStateView = readSwitch = root.findViewById(R.id.reader_read_state);
        speechSwitch = speechButton = root.findViewById(R.id.reader_speech_switch);
        sectionsText = sectionButton = root.findViewById(R.id.reader_chapters);
        pdfPageGroup = pageSizeGroup = root.findViewById(R.id.reader_pdf_page_group);
        toggleGroup = root.findViewById(R.id.reader_toggle_group);
        fontSizeSeek = fontSizeBar = root.findViewById(R.id.reader_font_size_bar);
        intervalSeek = intervalBar = root.findViewById(R.id.reader_auto_deplay_bar);
        positionSeek = columnBar = root.findViewById(R.id.reader_section_bar);
        speedSeek = pageBar = root.findViewById(R.id.reader_timer_bar);
        speechRateSeek = speechRateBar = root.findViewById(R.id.reader_speed_bar);
        speechToggle = ttsToggle = root.findViewById(R.id.speech_enable);
        simpleModeSwitch = root.findViewById(R.id.reader_simple_mode);
        simpleModeHint = formatTip = root.findViewById(R.id.reader_simple_mode_hint);
        importTextView = root.findViewById(R.id.reader_import_text);
        firstToggle = root.findViewById(R.id.reader_speech_setting);
        secondToggle = root.findViewById(R.id.reader_font_setting);
        thirdToggle = root.findViewById(R.id.reader_color_setting);
        fourthToggle = root.findViewById(R.id.reader_auto_setting);
        // One lookup is shared by three CompoundButton names; only reader_format_setting and
        // reader_custom_color_setting are looked up in this block.
        formatSettingToggle = bottomTipSwitch = pageToggle = root.findViewById(R.id.reader_format_setting);
        // No lookup: these three names are the auto setting toggle already held in fourthToggle.
        menuToggle = lockSwitch = layoutToggle = fourthToggle;
        // Same as thirdToggle, the colour setting toggle.
        colorSettingToggle = pageNumberSwitch = displayToggle = thirdToggle;
        // Same as secondToggle, the font setting toggle.
        optionsToggle = fontSwitch = fontToggle = secondToggle;
        customColorToggle = modeSwitch = listToggle = root.findViewById(R.id.reader_custom_color_setting);
        formatSettingLayout = root.findViewById(R.id.reader_format_setting_layout);
        customColorLayout = root.findViewById(R.id.reader_custom_color_layout);
        // The same reader_auto_setting_layout that ReaderAutoFontToggleListener looks up for kind
        // 0.
        menuPanel = root.findViewById(R.id.reader_auto_setting_layout);
        // The same reader_font_setting_layout that ReaderAutoFontToggleListener looks up for kinds
        // other than 0.
        optionsPanel = root.findViewById(R.id.reader_font_setting_layout);
    }

    /**
     * Takes an already inflated view; nothing is inflated or attached here.
     */
    public static ReaderBinding bind(View root) {
        return new ReaderBinding(root);
    }
}
