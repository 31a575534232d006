/*
 * Shows five numbered emergency contact slots in a list. Each slot's contact id comes from shared
 * preferences through ContactModel, and its display name comes from the contacts data provider. A
 * footer adds a delete/select button, a start SOS button and an on/off switch. The switch is read
 * from and written to a bound EmgRemoteService. An "updateStatus" broadcast makes the screen
 * re-read that service. In delete mode the headers swap and checkboxes show; checked rows live in
 * the adapter's position-keyed map, and the delete button clears each checked slot and rebuilds
 * the list. Service calls only take effect after onServiceConnected has set isConnect.
 */
package com.vallalor.contacts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.ListViewVallalor;
import com.vallalor.common.OnCheckedChangeListener;
import com.vallalor.common.SwitchVallalor;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.ListItem1Line;
import com.vallalor.common.list.ListViewAdapterUtil;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emg.aidl.EmgRemoteService;

import java.util.ArrayList;
import java.util.HashMap;

public class VallalorEmergencyNumber extends ActivityWithoutStatusAndNavigationBar
{
    private static final String TAG = "VallalorEmergencyNumber";
    private Context mContext;
    private ButtonVallalor btn_call_list_clear;
    
    /**
     * Mirrors the service's emergency switch; toggleSwitch only sets it once the service is
     * connected.
     */
    private SwitchVallalor emgSwitch; 
    private ListViewVallalor mListView;
    private EmgergencyAdapter emgAapter;
    private LayoutInflater mInflater;
    private Header2ButtonsVallalor emgDeleteHeader;
    private Header1LineButtonVallalor head_addEmgency;
    /**
     * Set by the service connection callbacks; every mRemoteService call outside
     * onServiceConnected is guarded by it.
     */
    protected boolean isConnect;
    protected EmgRemoteService mRemoteService;
    private boolean isFirst = true;
    /**
     * Changes what a row tap, the footer button and the back key do: toggle checkboxes and leave
     * delete mode, instead of opening the contact picker or going back.
     */
    private boolean isDeleteMode = false;
    private boolean isSelectAll = false;
    /**
     * The "startType" extra; when it is non-null, onResume skips updateList, so the list is not
     * filled on resume.
     */
    String fromtypeString = null;
    /**
     * Serves the slot label strings as ListItem1Line rows. Each row's checked state is kept in
     * isSelected. bCheckOn decides whether a reused row gets its stored checkbox state or null.
     */
    private class EmgergencyAdapter extends BaseAdapter 
    {
        private LayoutInflater mInflater;
        private ArrayList<String> mOptionList;
        private boolean bCheckOn = false;
        /**
         * Maps row position to checked state; the loops below walk keys 0 to size()-1, so they
         * rely on those keys being present.
         */
        private HashMap<Integer, Boolean> isSelected;
        private EmpListSubViewClickListener mOnClickSubViewListener = null;

        public EmgergencyAdapter(Context context)
        {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           isSelected = new HashMap<Integer, Boolean>();
        }
        
        public HashMap<Integer, Boolean> getIsSelected() 
        {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) 
        {
            this.isSelected = isSelected;
        }
        
        public ArrayList<String> getmOptionList()
        {
            return mOptionList;
        }

        /**
         * Marks positions 0 to size()-1 unchecked on every call; keys at or beyond the new size
         * are not removed from the map.
         */
        public void setmOptionList(ArrayList<String> mOptionList) 
        {
            this.mOptionList = mOptionList;
            for (int i = 0; i < mOptionList.size(); i++)
            {
                getIsSelected().put(i, false);
            }
        }
        
        @Override
        public int getCount() 
        {
            // Reports no rows until updateList has supplied the label list.
            return (mOptionList == null) ? 0 : mOptionList.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return mOptionList.get(position);
        }

        public boolean getCheckBox()
        {
            return bCheckOn;
        }
        
        public void setCheckBox(boolean bCheck)
        {
            bCheckOn = bCheck;
        }
        
        /**
         * Returns true as soon as any position from 0 to size()-1 is checked; with all five slots
         * unchecked it returns false.
         */
        public boolean checkCheckBoxSelect()
        {
            for(int i =0; i< getIsSelected().size(); i++)
            {
                if (getIsSelected().get(i))
                    return true;
            }
            return false;
        }
        
        /**
         * Sets every position from 0 to size()-1 to the given value.
         */
        public void selectAllCheckBox(Boolean bSelectAll)
        {
            if(bSelectAll)
            {
                for(int i =0; i< getIsSelected().size(); i++)
                {
                    getIsSelected().put(i, true);
                }
            }
            else
            {
                for(int i =0; i< getIsSelected().size(); i++)
                {
                    getIsSelected().put(i, false);
                }
            }
        }
        
        /**
         * Positions at or past the map size read as unchecked; with five entries, position 5
         * returns false.
         */
        public boolean getItemChecked(int position)
        {
            return position < getIsSelected().size() ?  getIsSelected().get(position) : false;
        }
        
        /**
         * Sets one row's stored state; unlike setCheckBox, it does not touch the adapter-wide
         * checkbox mode.
         */
        public void SetCheckBox(int position, boolean bSet)
        {
            getIsSelected().put(position, bSet);
        }
        
        public boolean SelectCheckBox(View convertView, int position)
        {
            return SelectCheckBox(convertView, position, true);
        }
        
        /**
         * Flips the row's state both in its tagged ListItem1Line and in the map, then returns the
         * new state. Example: position 2 stored false gets its checkbox set to true and the map
         * entry set to true, and true is returned. A null or untagged view changes nothing and
         * returns true.
         */
        public boolean SelectCheckBox(View convertView, int position, boolean updatecontainerView)
        {
            if( convertView != null)
            {
                Object obj = convertView.getTag();
                if(obj!=null)
                {
                    ListItem1Line li = (ListItem1Line)obj;
                    Boolean bSelect = getIsSelected().get(position);
                    li.setCheckboxState(!bSelect);
                    
                    bSelect = !bSelect;
                    getIsSelected().put(position, bSelect);  
                   
                    return bSelect;
                }                               
            }
            return true;
        }
        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        /**
         * A new row is built from its label with the cross checkbox style, without a checkbox
         * state or a sub-view listener. A reused row keeps its tagged ListItem1Line and gets the
         * current checkbox state and listener before being configured again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            if (convertView == null)
            {
                ListItem1Line li = new ListItem1Line(mOptionList.get(position).toString());
                li.setCheckboxStyle(ListViewAdapterUtil.CheckboxStyles.CHECKBOXSTYLE_CROSS);
                // Drop the 0x10000 style flag from the first line
                int nLine1Style =li.getLine1Style() & ~0x10000;
                li.setLine1Style(nLine1Style);
                
                convertView = li.configure(convertView,  mInflater, parent, false);
                // Stores the ListItem1Line on the view so later getView calls and SelectCheckBox
                // can recover it.
                convertView.setTag(li);
            }
            else
            {  
                Object obj = convertView.getTag();
                if(obj!=null)
                {
                    ListItem1Line li = (ListItem1Line)obj;
                    // Passes null while checkbox mode is off, otherwise the row's stored Boolean
                    // from the map.
                    li.setCheckboxState(bCheckOn ? getIsSelected().get(position) : null);   
                    li.setEmpListSubViewClickListener(mOnClickSubViewListener);
                    
                    convertView = li.configure(convertView,  mInflater, parent, false);
                    // Keep the tag object updated since the configuration of the view has been recreated:
                    convertView.setTag(li);
                }
            } 
            
            return convertView;
        }
        
        public void setEmpListSubViewClickListener(EmpListSubViewClickListener subViewListener)
        {
            mOnClickSubViewListener = subViewListener;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context feeds the adapter's inflater and the provider and ContactModel
        // calls.
        mContext = getApplicationContext();
        fromtypeString = getIntent().getStringExtra("startType");
        setContentView(R.layout.emergencynumber);
        mListView = (ListViewVallalor)findViewById(R.id.emgencyList);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emgAapter = new EmgergencyAdapter(mContext);
        // initFoot must run after mListView is found, because it adds the footer there. That
        // happens before updateList attaches the adapter in onResume.
        initHead();
        initFoot();
        setItemSelect();
        
    }
    
    /**
     * Registered while attached to the window and unregistered in onDetachedFromWindow, so the two
     * calls stay paired.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.vallalor.emergency.updateStatus");
        registerReceiver(emergencyBroadcastReceiver, mFilter);
    }
    
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        unregisterReceiver(emergencyBroadcastReceiver);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // The action the emergency service declares, made explicit as bindService requires.
        Intent intent = PackageUtil.implicitTransformExplicitService(this,
                new Intent("com.vallalor.emporialauncherrebuild.startLocalEmgService"));
        // The connection callbacks set isConnect and mRemoteService; the binding is released in
        // onDestroy.
        bindService(intent, mEmgServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * For every checked slot, passes contact id 0 and null to ContactModel for slot i; 0 is the id
     * getContactName treats as no contact. It then rebuilds the labels and leaves delete mode.
     */
    private void deleteSelectItem()
    {
        SharedPreferences mPositionSp = getSharedPreferences(VallalorSingleDetails.CONTACT_POSITION_SP, MODE_PRIVATE);
        for(int i=0; i<emgAapter.getCount(); i++)
        {
            if (emgAapter.getItemChecked(i))
            {
                ContactModel.saveEmgenercyNumber(mContext, mPositionSp, 0l, null, true, true, i);
            }
            
        }
        updateList();
        resetHeadView();
    }
    
    /**
     * Rebuilds all five labels as "n.name", with n one-based. Example: slot index 0 holding no
     * contact becomes "1." followed by the cm_popup_empty string. Setting the list resets every
     * check, and the adapter is reassigned each time.
     */
    private void updateList()
    {
        ArrayList<String> emgNumbserList = new ArrayList<String>();
        // Five emergency number slots
        for( int i=0;i<5;i++)
        {
            String name = getContactName(i);
            if(name != null)
                emgNumbserList.add((i+1)+"."+name);
            else
                emgNumbserList.add((i+1)+"."+getResources().getString(R.string.cm_popup_empty));
        }
        
        emgAapter.setmOptionList(emgNumbserList);
        emgAapter.setEmpListSubViewClickListener(onSubViewClickListener);
        mListView.setAdapter(emgAapter); 
    }
    /**
     * Reads the slot's contact id; 0 means empty and yields null. Otherwise it queries data rows
     * whose raw_contact_id equals that id and keeps the display_name of the last row read. Any
     * exception, including a null cursor, is logged and the name read so far is returned. The
     * cursor is closed in finally.
     */
    private String getContactName(int position)
    {
        String nameString = null;
        ContentResolver cR = mContext.getContentResolver(); 
        SharedPreferences mPositionSp = getSharedPreferences(VallalorSingleDetails.CONTACT_POSITION_SP, MODE_PRIVATE);
        long mContactid = ContactModel.getEmgercyNumberContactId(mContext, mPositionSp, position);
        if(mContactid != 0l)
        {
            Cursor pcur=null;
            try
            {
                pcur = cR.query(Uri.parse("content://com.android.contacts/data/"), null, "raw_contact_id=" + Long.toString(mContactid), null, null );
                while(pcur.moveToNext())
                {
                    nameString = pcur.getString(pcur.getColumnIndex("display_name"));
                    com.vallalor.common.util.Log.e(TAG, "get the Name "+ nameString);
                }
            }
            catch (Exception e)
            {
                com.vallalor.common.util.Log.e(TAG, e.toString());
            }
            finally 
            {
                if (pcur != null)
                {
                    pcur.close();
                }
            }
        }
        return nameString;
    }
    
    /**
     * On connect, the stub is stored and the service's switch value is pushed back through
     * toggleSwitch. This updates the on-screen switch and, when the value is off, also sends the
     * STOPSOS broadcast.
     */
    private ServiceConnection mEmgServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnect = false;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnect = true;
            mRemoteService = EmgRemoteService.Stub.asInterface(service);
            try {
                boolean isON = mRemoteService.getSwitch();
                toggleSwitch(isON);
                
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };
    
    /**
     * Outside delete mode, a tap opens the starred-contacts list in this package as single top and
     * forwards the tapped slot position.
     */
    private void setItemSelect()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View curView, int position, long id)
            {
                if(isDeleteMode)
                {
                    emgAapter.SelectCheckBox(curView,position);
                    // The footer button reads unSelect while any slot is checked and select when
                    // none is.
                    if(emgAapter.checkCheckBoxSelect())
                    {
                        btn_call_list_clear.setText(R.string.call_list_unSelect);
                    }
                    else
                    {
                        btn_call_list_clear.setText(R.string.call_list_select);
                    }
                    emgAapter.notifyDataSetChanged();
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setPackage("com.vallalor.contacts");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction("com.android.contacts.action.LIST_STARRED");
                    intent.putExtra("access_code", 207);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
                               
            }       
        });
    }
    
    
    /**
     * Back in delete mode only leaves delete mode and consumes the key; any other key, or back
     * outside delete mode, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(isDeleteMode)
                {
                    resetHeadView();
                }
                else
                    return super.onKeyDown(keyCode, event);
                break;  
                
            default: 
                return super.onKeyDown(keyCode, event); 
        } 
        return true;
    }
    /**
     * Only called when entering delete mode, where checkbox mode is off (resetHeadView always
     * turns it off), so this turns it on and relabels the button.
     */
    private void setCheck()
    {
        emgAapter.setCheckBox(!(emgAapter.getCheckBox()));
        emgAapter.notifyDataSetChanged();
        
        if(emgAapter.getCheckBox())
            btn_call_list_clear.setText(R.string.cm_btn_select);
    }
    
    /**
     * The footer button enters delete mode on its first press. Later presses check all slots when
     * none are checked, otherwise uncheck all. Example: two of five checked gives isnSelect true,
     * so all are unchecked and the text becomes call_list_select.
     */
    private void initFoot()
    {
        View mDeleteView = mInflater.inflate(R.layout.delete_layout, null);
        btn_call_list_clear = (ButtonVallalor)mDeleteView.findViewById(R.id.call_list_btn_clear);
        btn_call_list_clear.setText(R.string.cm_btn_delete);
        btn_call_list_clear.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if(!isDeleteMode)
                {
                    setCheck();
                    emgDeleteHeader.setVisibility(View.VISIBLE);
                    head_addEmgency.setVisibility(View.GONE);
                    isDeleteMode = true;
                }
                else
                {
                    boolean isnSelect = emgAapter.checkCheckBoxSelect();
                    
                    emgAapter.selectAllCheckBox(!isnSelect);
                    emgAapter.notifyDataSetChanged();
                    if(!isnSelect)
                    {
                        btn_call_list_clear.setText(R.string.call_list_unSelect);
                    }else
                    {
                        btn_call_list_clear.setText(R.string.call_list_select);
                    }
                }
            }
        });
        
        // Starts SOS through the service, then closes the screen.
        ButtonVallalor btn_startEmg = (ButtonVallalor)mDeleteView.findViewById(R.id.call_list_btn_startEmg);
        btn_startEmg.setVisibility(View.VISIBLE);
        btn_startEmg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startEmgService();
            }
        });
        
        RelativeLayout mEmgRelativeLayout = (RelativeLayout)mDeleteView.findViewById(R.id.rlSwitch);
        mEmgRelativeLayout.setVisibility(View.VISIBLE);

        TextView mTxemgTextView = (TextView)mDeleteView.findViewById(R.id.quick_setting_emg);
        mTxemgTextView.setSelected(true);
        
        emgSwitch = (SwitchVallalor)mDeleteView.findViewById(R.id.switchLeft);
        // isConnect is still false here because binding only starts in onStart, so the real switch
        // state arrives later via onServiceConnected.
        getEmgSwitchOnOFF();
        emgSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) 
            {
                // A user toggle is sent to the service; while unconnected, toggleSwitch ignores
                // it.
                toggleSwitch(isChecked);
            }
        });
        mListView.addFooterView(mDeleteView);
    }
    
    private void getEmgSwitchOnOFF()
    {
        if(isConnect)
        {
            try
            {
                boolean isOn = mRemoteService.getSwitch();
                emgSwitch.setChecked(isOn);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Does nothing until connected. When turning off, the STOPSOS broadcast is sent before the
     * service is told the new state.
     */
    private void toggleSwitch(boolean isChecked)
    {
        if(isConnect)
        {
            emgSwitch.setChecked(isChecked);
            if(!isChecked)
            {
                Intent intent = new Intent("com.vallalor.STOPSOS");
                sendBroadcast(intent);
            }
            
            try
            {
                mRemoteService.setSwitchStattus(isChecked);
            } 
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Re-reads the switch from the service on "updateStatus" and applies it through toggleSwitch,
     * including the STOPSOS broadcast when it is off.
     */
    BroadcastReceiver emergencyBroadcastReceiver = new BroadcastReceiver() 
    {

        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent.getAction().equals("com.vallalor.emergency.updateStatus")) 
            {
                if (isConnect)
                {
                    try
                    {
                        boolean isChecked = mRemoteService.getSwitch();
                        toggleSwitch(isChecked);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    /**
     * Wires both headers: the delete header's back leaves delete mode and its button deletes the
     * checked slots; the normal header's back goes back.
     */
    private void initHead()
    {
        emgDeleteHeader = (Header2ButtonsVallalor)findViewById(R.id.EmgDeleteHeader); 
        ButtonVallalor head2_btn_back =(ButtonVallalor)emgDeleteHeader.findViewById(R.id.cm_btn_back);
        head2_btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetHeadView();
            }
        });
        ButtonVallalor head2_btn_delete =(ButtonVallalor)emgDeleteHeader.findViewById(R.id.cm_btn_button1);
        head2_btn_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteSelectItem();
            }
        });
        
        head_addEmgency = (Header1LineButtonVallalor)findViewById(R.id.head_addEmgency); 
        ButtonVallalor head_btn_back =(ButtonVallalor)head_addEmgency.findViewById(R.id.cm_btn_back);
        head_btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
                isFirst = true;
            }
        });
        
    }
    
    /**
     * Restores the normal header and button text and turns off checkbox mode; entries already in
     * isSelected stay as they were.
     */
    private void resetHeadView()
    {
        emgDeleteHeader.setVisibility(View.GONE);
        head_addEmgency.setVisibility(View.VISIBLE);
        btn_call_list_clear.setText(R.string.cm_btn_delete);
        emgAapter.setCheckBox(false);
        emgAapter.notifyDataSetChanged();
        isFirst = true;
        isDeleteMode = false;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads all five slots on every resume unless a startType extra was given.
        if( fromtypeString == null)
        {
            updateList();
        }
    }
    
    /**
     * StartSOS is only attempted when connected, but the activity finishes either way.
     */
    private void startEmgService()
    {
        if(isConnect)
        {
            try
            {
                mRemoteService.StartSOS();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        finish();
    }
    
    private EmpListSubViewClickListener onSubViewClickListener = new EmpListSubViewClickListener(){

        @Override
        public void onClickListSubView(View mView)
        {
            if( mView!= null)
            {
                // Maps the tapped sub-view to its list position; outside delete mode the tap is
                // ignored.
                int position = mListView.getPositionForView(mView);
                if(isDeleteMode)
                {
                    View vChild = mListView.getChildAt(position);
                    // Toggles that row like a row tap, then relabels the footer button from
                    // whether any slot is still checked.
                    boolean ischecked = emgAapter.SelectCheckBox(vChild, position);
                    if(emgAapter.checkCheckBoxSelect())
                    {
                        btn_call_list_clear.setText(R.string.call_list_unSelect);
                    }else
                    {
                        btn_call_list_clear.setText(R.string.call_list_select);
                    }
                    emgAapter.notifyDataSetChanged();    
                }  
            }
           
        }
     
    };
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        com.vallalor.common.util.Log.e(TAG, "onDestroy");
        // Releases the binding made in onStart.
        unbindService(mEmgServiceConnection);
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }

}
