/*
 * Checks that PageIndicatorsView mirrors an EmpViewPager through
 * PageIndicatorsAndViewPagerMediator. There must be one child indicator per adapter page, the
 * selected child must follow the current page, and the count must follow adapter changes. A second
 * test drives the indicators view alone. It shrinks the count and moves the selection, and then
 * only the new position may be selected.
 */
package com.vallalor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmpViewPagerTest {

    /**
     * Minimal adapter whose page count is a mutable field, so a test can change it and call
     * notifyDataSetChanged; each page is a TextView added to the pager.
     */
    private static class Pages extends PagerAdapter {
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page serves as its own key, since instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void indicatorsFollowThePagerAndItsPageCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmpViewPager pager = new EmpViewPager(activity, null);
        PageIndicatorsView indicators = new PageIndicatorsView(activity, null);
        Pages pages = new Pages();
        pager.setAdapter(pages);
        // The mediator is not kept; building it links the indicators to the pager, and the first
        // indicator starts selected.
        new PageIndicatorsAndViewPagerMediator(indicators, pager, pages);

        assertEquals(3, indicators.getChildCount());
        assertTrue(indicators.getChildAt(0).isSelected());

        // false skips the scroll animation, so the page and its indicator change at once.
        pager.setCurrentItem(2, false);
        assertEquals(2, indicators.getActiveIndicatorPosition());
        assertTrue(indicators.getChildAt(2).isSelected());
        assertFalse(indicators.getChildAt(0).isSelected());

        // Raising the count and notifying the adapter must add a fourth indicator.
        pages.count = 4;
        pages.notifyDataSetChanged();
        assertEquals(4, indicators.getChildCount());
    }

    @Test
    public void shrinkingLeavesOneIndicatorSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageIndicatorsView indicators = new PageIndicatorsView(activity, null);
        // Selects index 3 of 5, then shrinks to 3, which removes the selected child; after
        // selecting 2, child 1 must be unselected and child 2 selected.
        indicators.setIndicatorsCount(5);
        indicators.setActiveIndicatorPosition(3);
        indicators.setIndicatorsCount(3);
        indicators.setActiveIndicatorPosition(2);

        assertFalse(indicators.getChildAt(1).isSelected());
        assertTrue(indicators.getChildAt(2).isSelected());
    }
}
