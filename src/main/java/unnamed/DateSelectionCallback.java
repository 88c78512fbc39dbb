/*
 * Connects typed-date parsing to a SingleDateSelector: onValidDate writes the parsed date, or
 * null, into the selector's g field and then passes that stored value to the listener, while a()
 * only tells the listener the selection is invalid.
 */
package unnamed;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateFormatTextWatcher;
import com.google.android.material.datepicker.SingleDateSelector;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;

public final class DateSelectionCallback extends DateFormatTextWatcher {
    public final SingleDateSelector selector;
    public final SelectionChangeListener listener;

    public DateSelectionCallback(SingleDateSelector dateSelector, String formatString, DateFormat dateFormat, TextInputLayout textInputLayout, CalendarConstraints calendarConstraints, SelectionChangeListener listener) {
        super(formatString, dateFormat, textInputLayout, calendarConstraints);
        this.selector = dateSelector;
        this.listener = listener;
    }

    @Override
    public final void a() {
        SelectionChangeListener selectionListener = this.listener;
        selectionListener.onInvalidSelection();
    }

    @Override
    public final void onValidDate(Long date) {
        // A null date clears the selector's g field, so the listener receives null rather than a
        // stale earlier date.
        if (date == null) {
            this.selector.g = null;
        } else {
            this.selector.g = date.longValue();
        }
        SelectionChangeListener selectionListener = this.listener;
        selectionListener.onSelectionChanged(this.selector.g);
    }
}
