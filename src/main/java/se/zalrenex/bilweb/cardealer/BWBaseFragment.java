package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A fragment shown in one of BWMainTabActivity's tabs.
 */
public class BWBaseFragment extends Fragment {

    protected BWMainTabActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BWMainTabActivity) activity;
    }
}
