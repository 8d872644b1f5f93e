package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * A list in one of BWMainTabActivity's tabs that loads its rows a page at a time.
 */
public class BWBaseListFragment extends ListFragment {

    protected BWMainTabActivity mActivity;

    /**
     * Shown below the rows while a page is loading.
     */
    protected View footerView;

    /**
     * True from a page request until its answer.
     */
    protected boolean loading;

    protected boolean isDataRemaining;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BWMainTabActivity) activity;
    }

    /**
     * True when the last row is in view and no page is loading. An empty list has no last row: it
     * is still waiting for its first rows.
     */
    protected boolean load(int firstVisible, int visibleCount, int totalCount) {
        return !loading && totalCount > 0 && firstVisible + visibleCount >= totalCount;
    }
}
