/*
 * The callback the main presenter uses when the task request fails.
 */
package mainscreen;

import base.BaseView;

public interface MainView extends BaseView {
    /**
     * The task could not be loaded.
     */
    void onPlayStop();
}
