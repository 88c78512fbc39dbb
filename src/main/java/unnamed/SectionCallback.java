package unnamed;

/**
 * Told after a section was picked in a section list (ClickHandler 8/9 has already stored it as the
 * reading position).
 */
public interface SectionCallback {
    void onChanged();
}
