/*
 * Array adapter over ListItemBase rows that supports animated deletion. It keeps its own item list
 * and a parallel list of delete flags, and every add or remove updates both at the same index.
 * delete only sets a flag; getView then plays a slide animation on that row, and the animation
 * listener removes the item and its flag, refreshes the list and notifies the optional reporter.
 * removeItem removes rows at once, with no animation.
 */
package com.vallalor.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.vallalor.common.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ListAdapterVallalor extends ArrayAdapter<ListItemBase> {
    private final ArrayList<ListItemBase> mItemList;
    /**
     * Same length and order as mItemList; true means the row plays its delete animation the next
     * time it is drawn.
     */
    private final ArrayList<Boolean> mItemDeleteIds;
    private final LayoutInflater mInflater;
    private boolean mClosed = false;
    ListAdapterAnimationReporter mAnimReporterListener = null;
    
    public ListAdapterVallalor(Context context, ArrayList<ListItemBase> objects) {
        super(context, 0, objects.toArray(new ListItemBase[objects.size()]));
        // Keeps the caller's list object itself, so adds and removes made through this adapter
        // also change that list.
        mItemList = objects;

        // initialize delete id list
        int arrLen = mItemList.size();
        mItemDeleteIds = new ArrayList<Boolean>(arrLen);
        for (int i = 0; i < arrLen; i++) {
        	mItemDeleteIds.add(false);
        }
        
        mInflater = LayoutInflater.from(context);
    }
    
    public ListAdapterVallalor(Context context, ListItemBase[] objects) {
        super(context, 0, objects);
        mItemList = new ArrayList<ListItemBase>(objects.length);
        mItemDeleteIds = new ArrayList<Boolean>(objects.length);
        // Goes through addItem, which skips null entries, so mItemList can be shorter than the
        // array given to the superclass.
        addItem(objects);
        mInflater = LayoutInflater.from(context);
    }
    
    public void setClosedMode(boolean isClosed) {
    	mClosed = isClosed;
    }
    
    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = null;
        if (mItemList == null)
            return v;

        if ((0 <= position) && (position < mItemList.size())) {
            ListItemBase item = mItemList.get(position);
            if (item != null) {
                
                // A change of closed state discards the recycled view, so configure builds a fresh
                // layout for the new state.
                if (item.isClosed() != mClosed) {
                    item.setClosed(mClosed);
                    convertView = null;
                }
                if (convertView == null) {
                    convertView = item.configure(convertView, mInflater, parent, false);
                } else {
                    Object o = convertView.getTag();
                    // The view is reused only when its tag, which was set to the previous item,
                    // has exactly this item's class; any other class gets a newly configured view.
                    if (o != null && o.getClass() == item.getClass()) {
                        item.update(convertView);
                    } else {
                        convertView = null;
                        convertView = item.configure(convertView, mInflater, parent, false);
                        
                    }

                }
                
                
                v = convertView;
                
                convertView.setTag(item);
                
                // setup delete animation if its necessary
                if ((0 <= position) && (position < mItemDeleteIds.size())) {
                	if (mItemDeleteIds.get(position)) {
                		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.cm_slide_left_right);
                		deleteAnimationSetup(animation, item);
                		// asign animation to view
                		v.startAnimation(animation);
                	}
                }
            }
        }
        
        return v;
    }
    
    private void deleteAnimationSetup(Animation animation, final ListItemBase item) {
    	if (animation != null && item != null) {
    		animation.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// clean
    				int idx = mItemList.indexOf(item);
    				if (-1 != idx) {
    					ListItemBase removedItem = mItemList.remove(idx);
    					mItemDeleteIds.remove(idx);
    					notifyDataSetChanged();
    					
    					// report to listener
    					if (mAnimReporterListener != null) {
    						mAnimReporterListener.onAnimationEnd(idx, removedItem);
    					}
    				}
    			}
    		});
    	}
    }
    
    /**
     * Matches by reference (==) and marks only the first match; an item that is not in the list is
     * ignored.
     */
    public void deleteItem(ListItemBase item) {
        int position = 0;
        for (ListItemBase i : mItemList) {
            if (i == item) {
                delete(position);
                break;
            }
            position++;
        }
    }
    
    /**
     * Only sets the flag; the item stays in the list until its animation ends, and out-of-range
     * indices are ignored.
     */
    public void delete(int index) {
    	if ((0 <= index) && (index < mItemList.size())) {
    		mItemDeleteIds.set(index, true);
            notifyDataSetChanged();
    	}
    }
    
    public void delete(int[] indices) {
    	boolean bUpdated = false;
    	for (int index : indices) {
    		if ((0 <= index) && (index < mItemList.size())) {
        		mItemDeleteIds.set(index, true);
        		bUpdated = true;
        	}
    	}
        
    	if (bUpdated) {
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Removes at once, with no animation; pass false for updateList to make several removals
     * before a single refresh.
     */
    public void removeItem(int index, boolean updateList) {
    	if ((0 <= index) && (index < mItemList.size())) {
    		mItemList.remove(index);
    		mItemDeleteIds.remove(index);
    		if (updateList) {
    			notifyDataSetChanged();
    		}
    	}
    }
    
    public void removeItem(int[] indices, boolean updateList) {
    	boolean changed = false;
    	// Removing from the highest index down keeps the lower indices valid. For example, {3, 1,
    	// 3} sorts to {1, 3, 3}: index 3 is removed, the duplicate 3 is skipped, then index 1 is
    	// removed. The clone leaves the caller's array unsorted.
    	int[] sorted = indices.clone();
    	Arrays.sort(sorted);
    	for (int i = sorted.length - 1; i >= 0; i--) {
    		 int index = sorted[i];
    		 if ((i + 1 < sorted.length) && (sorted[i + 1] == index)) {
    			 continue;
    		 }
    		 if ((0 <= index) && (index < mItemList.size())) {
    			 mItemList.remove(index);
    			 mItemDeleteIds.remove(index);
    			 changed = true;
    		 }
    	}
    	
        if ((true == updateList) && (true == changed)){        			
        	notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the new item count, not the position of the inserted item.
     */
    public int addItem(int index, ListItemBase object) {
    	mItemList.add(index, object);
    	mItemDeleteIds.add(index, false);
    	return mItemList.size(); 
    }
    
    public int addItem(ListItemBase object) {
    	mItemList.add(object);
    	mItemDeleteIds.add(false);
    	return mItemList.size(); 
    }

    public int addItem(ListItemBase[] objects) {
        for (ListItemBase item : objects) {
            if (item != null) {
                addItem(item);
            }
        }
        return mItemList.size();
    }
    
    @Override
    public ListItemBase getItem(int index) {
        // Reads mItemList, so an index outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return mItemList.get(index);
    }
    
    public void setAnimationReporterListener (ListAdapterAnimationReporter listener) {
    	mAnimReporterListener = listener;
    }
}
