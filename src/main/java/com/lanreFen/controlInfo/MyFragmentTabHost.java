package com.lanreFen.controlInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab bar of MainFragmentActivity. The pages are shown by its ViewPager (MyFragmentAdapter), so a
 * tab only has an empty content view and adds no fragment; tab changes reach the
 * OnTabChangeListener the activity sets, which moves the pager.
 */
public class MyFragmentTabHost extends TabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Same form as FragmentTabHost; the manager and container are the pager's, not used here. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
    }

    /** The fragment class and args are ignored: the pager's adapter already holds the pages. */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(getContext());
            }
        });
        addTab(tabSpec);
    }
}
