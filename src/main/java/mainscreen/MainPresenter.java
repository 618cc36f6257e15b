/*
 * Loads the screen's current task and gives its materials to MainActivity for looped playback. The
 * request runs on the io scheduler, its result arrives on the main thread, and its disposable
 * joins the presenter's set. A failure only tells the view to stop.
 */
package mainscreen;

import android.content.Context;
import android.view.View;

import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.api.model.TaskResBody;
import com.valdazo.kooping.ui.main.MainActivity;

import base.BasePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

public class MainPresenter extends BasePresenter<MainView> {

    public MainPresenter(Context context, MainView view) {
        super(context, view);
    }

    /**
     * Fetches the screen's current task into MainActivity.playList and plays it from the start.
     */
    public void loadData() {
        // Only the token and tenant id vary; the other four arguments are fixed at null and 0.
        disposables.add(KooPingService.getApi().pullTask(AccountProvider.getToken(), DeviceInfoProvider.getTenantId(), null, 0, null, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTask, e -> view.onPlayStop()));
    }

    /**
     * The view is cast back to MainActivity, so this presenter works only with that screen.
     */
    private void showTask(TaskResBody task) {
        MainActivity activity = (MainActivity) view;
        // The pending next-entry step is removed first, so a timer from the old list cannot
        // advance the new one.
        activity.handler.removeCallbacks(activity.playNext);
        activity.playList.clear();
        activity.playList.addAll(task.getMaterials());
        activity.playIndex = 0;
        activity.binding.programView.setVisibility(View.VISIBLE);
        // Playback is posted, so it starts after this callback has returned.
        activity.handler.post(activity.playTask);
    }
}
