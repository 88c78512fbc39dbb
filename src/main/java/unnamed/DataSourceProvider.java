/*
 * A single-method interface through which callers get a DataSource without knowing how it is
 * built.
 */
package unnamed;

public interface DataSourceProvider {
    DataSource getDataSource();
}
