/*
 * Callback that reports one selected id as a long.
 */
package ui.home;

public interface OnIdSelectedListener {
    void onIdSelected(long id);
}
