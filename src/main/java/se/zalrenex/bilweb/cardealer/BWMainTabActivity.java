/*
 * Sets up three tabs whose own content views are empty placeholders, while the real screens are
 * fragments swapped into realtabcontent. A map from tab tag to a stack of fragments keeps each
 * tab's history: switching tabs shows the top of that tab's stack or creates its root,
 * pushFragments replaces the visible fragment and optionally pushes it, and Back pops within the
 * current tab. Two local broadcasts drive it: a dealer change resets every stack, and a vehicle
 * count click switches to the vehicles tab.
 */
package se.zalrenex.bilweb.cardealer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Stack;

/**
 * The dealer, vehicles and search tabs. Each tab keeps a stack of fragments: a pushed fragment
 * shows in its tab, and Back returns to the one below it.
 */
public class BWMainTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

    private TabHost tabHost;

    /**
     * addTab puts one empty stack here for each of the three tags, so stacks.get never returns
     * null for them.
     */
    private HashMap<String, Stack<Fragment>> stacks = new HashMap<String, Stack<Fragment>>();

    /**
     * Set on each tab change; Back and the dealer-change reset act on this tab.
     */
    private String currentTab;

    private BroadcastReceiver dealerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every tab starts again from a new root for the new current dealer.
            for (Stack<Fragment> stack : stacks.values()) {
                stack.clear();
            }
            // Only the visible tab gets a new root now; the others, left empty, get theirs from
            // onTabChanged when next chosen.
            pushFragments(currentTab, rootFragment(currentTab), false, true);
        }
    };

    private BroadcastReceiver numVehiclesClickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tabHost.setCurrentTabByTag(BWConstants.TAB_VEHICLES);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        addTab(BWConstants.TAB_DEALER, R.string.tab_dealer);
        addTab(BWConstants.TAB_VEHICLES, R.string.tab_vehicles);
        addTab(BWConstants.TAB_SEARCH, R.string.tab_search);
        tabHost.setOnTabChangedListener(this);
        // The listener is set after the tabs are added, so the first tab's screen is shown by
        // calling onTabChanged directly.
        onTabChanged(tabHost.getCurrentTabTag());

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(dealerChangedReceiver, new IntentFilter(BWConstants.ACTION_DEALER_CHANGED));
        broadcastManager.registerReceiver(numVehiclesClickedReceiver,
                new IntentFilter(BWConstants.ACTION_NUM_VEHICLES_CLICKED));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers registered in onCreate are removed before the activity goes away.
        broadcastManager.unregisterReceiver(dealerChangedReceiver);
        broadcastManager.unregisterReceiver(numVehiclesClickedReceiver);
        super.onDestroy();
    }

    private void addTab(String tag, int label) {
        // One empty stack per tag; onTabChanged, pushFragments and onBackPressed look stacks up by
        // the same tag.
        stacks.put(tag, new Stack<Fragment>());
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
                .setContent(new TabHost.TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        // The tab's fragments show in realtabcontent instead.
                        return new View(BWMainTabActivity.this);
                    }
                }));
    }

    private Fragment rootFragment(String tab) {
        if (BWConstants.TAB_VEHICLES.equals(tab)) {
            return new BWVehiclesListTabFragment();
        } else if (BWConstants.TAB_SEARCH.equals(tab)) {
            return new BWSearchTabFragment();
        }
        // Any other tag, including TAB_DEALER, gets the dealer info screen.
        return new BWDealerInfoTabFragment();
    }

    @Override
    public void onTabChanged(String tabId) {
        currentTab = tabId;
        // An empty stack means the tab has not been shown since start or since the last dealer
        // change.
        if (stacks.get(tabId).isEmpty()) {
            pushFragments(tabId, rootFragment(tabId), false, true);
        } else {
            // Reshows the top fragment without pushing it again, so the stack does not grow on
            // each switch.
            pushFragments(tabId, stacks.get(tabId).lastElement(), false, false);
        }
    }

    /**
     * Shows fragment in the tab; with add it is kept on the tab's stack. Fragments change without
     * animation, whatever animate says.
     */
    public void pushFragments(String tab, Fragment fragment, boolean animate, boolean add) {
        // With add false the fragment is shown but the stack is untouched; callers pass false when
        // reshowing the stack's top.
        if (add) {
            stacks.get(tab).push(fragment);
        }
        // tab only picks the stack; the fragment always goes into realtabcontent, whichever tab is
        // visible.
        getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Stack<Fragment> stack = stacks.get(currentTab);
        // For example with [root, list, detail], Back pops detail and reshows list; with only the
        // root left, Back falls to the default, which finishes the activity.
        if (stack.size() > 1) {
            stack.pop();
            pushFragments(currentTab, stack.lastElement(), false, false);
        } else {
            super.onBackPressed();
        }
    }
}
