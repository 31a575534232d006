/*
 * Keeps a PageIndicatorsView in step with an EmpViewPager and its adapter. It becomes the pager's
 * page change listener, moving the active indicator on each selection and forwarding all three
 * callbacks to an optional extra listener. It also registers an adapter observer that resyncs the
 * indicator count and active position on every data change. Construction does this wiring and one
 * initial sync.
 */
package com.vallalor.common.view;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.vallalor.common.util.Log;

public class PageIndicatorsAndViewPagerMediator {
	protected static final String TAG = "PageIndicatorsAdapter";
    private PageIndicatorsView pageIndicators;
    private EmpViewPager viewPager;

    private PagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mPageListener = null;


    public PageIndicatorsAndViewPagerMediator(PageIndicatorsView pageIndicators,
                                             EmpViewPager viewPager,
                                              PagerAdapter pagerAdapter) {
        init(pageIndicators, viewPager, pagerAdapter, null);
    }

    public PageIndicatorsAndViewPagerMediator(PageIndicatorsView pageIndicators,
                                              EmpViewPager viewPager,
                                              PagerAdapter pagerAdapter,
                                              ViewPager.OnPageChangeListener _pagelistener) {
        init(pageIndicators, viewPager, pagerAdapter, _pagelistener);
    }

    /**
     * Public, so it can be called again; each call replaces the pager's listener and registers one
     * more observer on the given adapter.
     */
    public void init(PageIndicatorsView pageIndicators,
                     EmpViewPager viewPager,
                     PagerAdapter pagerAdapter,
                     ViewPager.OnPageChangeListener _pagelistener) {
        this.pageIndicators = pageIndicators;
        this.viewPager = viewPager;
        mPagerAdapter = pagerAdapter;
        this.mPageListener = _pagelistener;
        // Listeners are attached before the first sync, so later page or data changes are caught.
        setViewPagerListeners();
        setPagerAdapterListeners();
        initializePageIndicatorsView();
    }

    /**
     * Count comes from the adapter and the active position from the pager; for example 5 pages
     * with item 2 current gives 5 indicators with the third selected.
     */
    protected void initializePageIndicatorsView (){
        pageIndicators.setIndicatorsCount(mPagerAdapter.getCount());
        pageIndicators.setActiveIndicatorPosition(viewPager.getCurrentItem());
    }

    protected void setViewPagerListeners (){
        final PageIndicatorsView pageIndicators = this.pageIndicators;
        // setOnPageChangeListener replaces whatever listener the pager had, so other code must
        // pass its own through the extra listener rather than set one itself.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // The indicator moves before the extra listener runs, so that listener sees it
                // already updated.
                pageIndicators.setActiveIndicatorPosition(pos);
                
                if(mPageListener != null){
                	
                	mPageListener.onPageSelected(pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            	if(mPageListener != null){
                	
                	mPageListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            	
            	if(mPageListener != null){
                	
                	mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            	
            }
        });
    }

    protected void setPagerAdapterListeners(){
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
            	Log.d(TAG, "registerDataSetObserver:" + mPagerAdapter.getCount());
                // The active position is read again from the pager, since the count change may
                // have moved or removed the old one.
                initializePageIndicatorsView();
            }
        });
    }
}
