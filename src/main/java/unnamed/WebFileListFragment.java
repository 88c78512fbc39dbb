package unnamed;

/**
 * The browser's "files" screen (tag "web_file_list"): the web files list with the default query
 * key, constructible without arguments as fragments must be.
 */
public final class WebFileListFragment extends WebFilesFragment {
    public WebFileListFragment() {
        super(WebFilesFragment.DEFAULT_ID);
    }
}
