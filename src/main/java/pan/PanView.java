/*
 * setLoading(true) comes before each request, and setLoading(false) comes just before either
 * showItems or showMessage.
 */
package pan;

import java.util.List;

import base.BaseView;

/**
 * What PanPresenter calls back on the library and search screens.
 */
public interface PanView extends BaseView {
    void showItems(List<PanItem> items);

    void showMessage(String message);

    void setLoading(boolean isLoading);
}
