/*
 * Callback that asks its implementer to refresh the tab at a given position.
 */
package app.tabs;

public interface TabRefreshListener {
    void refreshTab(int position);
}
