/*
 * Shows a list of Bluetooth LE devices, scans for more, and lets the user connect to one or remove
 * a pairing. onCreate builds the views and the adapter, reads the launch flag, seeds the device
 * cache from bonded devices, then registers with BleManager's event manager so scan, bond and ACL
 * callbacks arrive here; onStart begins scanning. Scan results that pass BleHelper's filter become
 * rows; tapping an idle or lost row stops scanning and asks the bound AIDL service to autoConnect.
 * ACL callbacks rewrite the row's status, and a successful connect finishes the activity. The
 * inner adapter keeps entities and devices in two lists that are matched by MAC address.
 */
package com.vallalor.emergency.bluetooth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.ListActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.adapter.ViewHolder;
import com.vallalor.emergency.R;
import com.vallalor.emergency.bluetooth.ble.BleHelper;
import com.vallalor.emergency.bluetooth.ble.BleManager;
import com.vallalor.emergency.bluetooth.ble.BleService;
import com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Scan Bluetooth and connect to Bluetooth.
 */

public class BluetoothControlActivity extends ListActivityWithoutStatusAndNavigationBar
        implements BluetoothEventManager.BluetoothDiscoveryChangedCallback, BluetoothEventManager.BluetoothBondStateChangedCallBack,
        BluetoothEventManager.BluetoothBleAclStateChangedCallback {
    private static final String TAG = "BluetoothControl";
    private static final boolean DEBUG = false;
    /**
     * Row layout handed to the adapter's ArrayAdapter constructor; getView inflates the same
     * layout by its resource id.
     */
    private static final int LAYOUT_ITEM_ID = R.layout.bluetooth_control_item;
    private BluetoothListAdapter mBluetoothListAdapter;
    private View mFooter;
    private ProgressBar mLoadProgressBar;
    private Header1LineButtonVallalor mBluetoothHeader;
    private Dialog mManualPairDialog;
    private LinearLayout mListParent;
    private AlertDialog mRemoveBondDialg;
    private AlertDialog mNotFoundDialg;
    /**
     * Set from the launch intent in initIntent; when true, a successful connection returns
     * RESULT_OK with the same extra set to true.
     */
    private boolean mTurnOnEmergencySwitch = false;

    public void onBluetoothDiscoveryStarted(BluetoothDevice bluetoothDevice) {

    }

    /**
     * The progress bar is hidden whatever the result, because the scan has ended.
     */
    public void onBluetoothDiscoveryFinished(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "onBluetoothDiscoveryFinished: ");
        mLoadProgressBar.setVisibility(View.GONE);
        // With no rows, the user can retry or leave; with rows, the footer is added once, and the
        // count check stops a second scan from stacking a second footer.
        if (mBluetoothListAdapter.getCount() == 0) {
            Utils.showNotFoundDialog(this, mNotFoundDialg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Retry drops unpaired rows before rescanning so stale results don't linger;
                    // the progress bar shows only if the scan really started.
                    mBluetoothListAdapter.clearNotIncludePairedList();
                    if (BleHelper.getInstance(BluetoothControlActivity.this).startScanning()) {
                        mLoadProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int click) {
                    finish();
                }
            }, getResources().getString(R.string.bluetooth_control_button_not_found));

        } else if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(mFooter);
        }
    }

    /**
     * Only scan records that pass BleHelper's filter rules are listed; anything else is dropped
     * silently.
     */
    public void onBluetoothFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Log.d(TAG, "onBluetoothFound: ");
        if (BleHelper.getInstance(this).isMetFilterRules(scanRecord)) {
            // The entity becomes a visible row (add skips duplicates via isContains), and the
            // device is cached so later MAC lookups can reach the BluetoothDevice.
            mBluetoothListAdapter.add(new BluetoothEntity(false, bluetoothDevice.getName(), bluetoothDevice.getAddress()));
            mBluetoothListAdapter.addBluetoothDevice(bluetoothDevice);
            updateHeadText();
        }
    }

    /**
     * The switch reads the device's current bond state, not the bondStatus argument.
     */
    public void onDeviceBondStateChanged(BluetoothDevice device, int bondStatus) {
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:// Pairing
                Log.d(TAG, "onDeviceBondStateChanged: BOND_BONDING");
                break;
            case BluetoothDevice.BOND_BONDED://paired
                Log.d(TAG, "onDeviceBondStateChanged: BOND_BONDED");
                // A newly bonded device is marked paired only when the BLE service is bound and
                // the device already has a row; otherwise nothing changes.
                BleManager bleManager = BleManager.getInstance(this);
                if (bleManager != null) {
                    IBleServiceAidl bleService = bleManager.getBleService();
                    if (bleService != null) {
                        BluetoothEntity entity = mBluetoothListAdapter.getBluetoothEntity(device.getAddress());
                        if (entity != null) {
                            entity.setPaired(true);
                            mBluetoothListAdapter.updateDataSet(entity);
                        }
                    }
                }
                break;
            case BluetoothDevice.BOND_NONE:// Unpaired
                Log.d(TAG, "onDeviceBondStateChanged: BOND_NONE");
                // A fresh entity built with the device-type constructor replaces the matching row
                // through updateDataSet, which matches it by BluetoothEntity.equals; if no row
                // matches, the list is unchanged.
                BluetoothEntity entity = new BluetoothEntity(device.getType(), device.getName(), device.getAddress());
                if (entity != null) {
                    entity.setPaired(false);
                    if (mBluetoothListAdapter.updateDataSet(entity)) {

                    }
                }
                break;
        }
    }

    /**
     * The three ACL callbacks share one pattern: find the row by MAC, refresh its paired flag from
     * the live bond state, set the connect status, then rebuild the list.
     */
    public void onBleAclConnecting(BluetoothDevice device, int bondStatus) {
        Log.d(TAG, "onBleAclConnecting: ");
        if (device != null) {
            BluetoothEntity entity = mBluetoothListAdapter.getBluetoothEntity(device.getAddress());
            if (entity != null) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    entity.setPaired(true);
                } else {
                    entity.setPaired(false);
                }
                // 1: connecting
                entity.setConnectStatus(BleService.STATE_CONNECTING);
                mBluetoothListAdapter.updateDataSet(entity);
            }
        }
    }

    public void onBleAclConnected(BluetoothDevice device, int bondStatus) {
        Log.d(TAG, "onBleAclConnected: ");
        if (device != null) {
            BluetoothEntity entity = mBluetoothListAdapter.getBluetoothEntity(device.getAddress());
            if (entity != null) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    entity.setPaired(true);
                } else {
                    entity.setPaired(false);
                }
                // 2: connected
                entity.setConnectStatus(BleService.STATE_CONNECTED);
                mBluetoothListAdapter.updateDataSet(entity);
                // The result is set only when the caller asked for it, but the activity finishes
                // after any successful connection to a listed device.
                if (mTurnOnEmergencySwitch) {
                    Intent intent = new Intent();
                    intent.putExtra("turn_on_emergency_switch", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    public void onBleAclDisConnected(BluetoothDevice device, int bondStatus) {
        Log.d(TAG, "onBleAclDisConnected: ");
        if (device != null) {
            BluetoothEntity entity = mBluetoothListAdapter.getBluetoothEntity(device.getAddress());
            if (entity != null) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    entity.setPaired(true);
                } else {
                    entity.setPaired(false);
                }
                // 3: connection lost
                entity.setConnectStatus(BleService.STATE_DISCONNECTED);
                mBluetoothListAdapter.updateDataSet(entity);
                // The tips string is formatted with the device name and shown for 3000 ms (3 s)
                // with no click listener.
                String tipsMsg = getResources().getString(R.string.bluetooth_control_button_unpaired_tips, device.getName());
                Utils.showTipsDialog(this, tipsMsg, 3000L, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_control);
        // initView must run first: it creates mBluetoothListAdapter, which initListViewData and
        // every callback use.
        initView();
        initIntent();
        initListViewData();
        BleManager bleManager = BleManager.getInstance(this);
        if (bleManager != null) {
            // Callbacks are registered last, after the adapter exists, so an early event cannot
            // reach a null adapter.
            bleManager.setForegroundActivity(this);
            bleManager.getBluetoothEventManager().registerCallback(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scanning restarts each time the activity becomes visible; the spinner appears only if
        // startScanning reports success.
        if (BleHelper.getInstance(this).startScanning()) {
            mLoadProgressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning is stopped and the callback unregistered so the event manager no longer calls
        // into a destroyed activity.
        BleHelper.getInstance(this).stopScanning();
        BleManager bleManager = BleManager.getInstance(this);
        if (bleManager != null) {
            bleManager.getBluetoothEventManager().unregisterCallback(this);
        }
    }

    private void initListViewData() {
        // Stored entries are compared with the system's bonded devices; any bonded device also
        // found in the stored list has its bond removed.
        List<BluetoothEntity> bondedDevices = BluetoothDataUtils.queryBluetoothBaseInfoList(this);
        Set<BluetoothDevice> bonds = BleHelper.getInstance(this).getBondedDevices();
        if (bonds != null && bonds.size() > 0) {
            for (BluetoothDevice device : bonds) {
                if (bondedDevices != null && bondedDevices.size() > 0) {
                    BluetoothEntity entity = new BluetoothEntity(true, device.getName(), device.getAddress());
                    if (bondedDevices.contains(entity)) {
                        BleHelper.getInstance(this).removeBond(entity);
                    }
                }
                // Every bonded device goes only into the device cache, not into the rows, so it
                // shows as a row only after a scan result or the manual dialog adds its entity.
                mBluetoothListAdapter.addBluetoothDevice(device);
            }

        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // The position check skips the footer, whose position comes after all items; a connect is
        // tried only if scanning could be stopped first.
        if (position < mBluetoothListAdapter.getCount() && BleHelper.getInstance(this).stopScanning()) {
            BluetoothEntity entity = mBluetoothListAdapter.getItem(position);
            if (entity != null) {
                createConnect(entity);
            }
        }
    }

    /**
     * Inflated with a null parent, so the layout's root layout params are not applied.
     */
    private View addManualPairView() {
        return LayoutInflater.from(this).inflate(R.layout.bluetooth_control_manual, null);
    }


    public void onManualPairBluetoothClick(View view) {
        // The dialog is built once in initView; this only shows it again if it isn't already on
        // screen.
        if (mManualPairDialog != null && !mManualPairDialog.isShowing()) {
            mManualPairDialog.show();
        }
    }

    public void onRefreshClick(View view) {
        // Same refresh as the not-found retry: keep paired rows, drop the rest, rescan.
        mBluetoothListAdapter.clearNotIncludePairedList();
        if (BleHelper.getInstance(this).startScanning()) {
            mLoadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * start BluetoothControlActivity.
     *
     * @return true if the activity was started
     */
    public static boolean startActivity(Context context) {
        // Returns false and starts nothing when the context is null.
        if (context != null) {
            Intent intent = new Intent(context, BluetoothControlActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private void initView() {
        mBluetoothHeader = (Header1LineButtonVallalor) findViewById(R.id.bluetooth_control_head);
        View backView = mBluetoothHeader.findViewById(R.id.cm_btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListParent = (LinearLayout) findViewById(R.id.bluetooth_control_list_parent);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.load_progressbar);
        mBluetoothListAdapter = new BluetoothListAdapter(this, LAYOUT_ITEM_ID);
        setListAdapter(mBluetoothListAdapter);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooter = mInflater.inflate(R.layout.bluetooth_control_footer, null);
        // The footer height is 80 dp converted to pixels; at density 2.0 it is 160 px.
        mFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics())));
        // The dialog width is five sixths of the screen width; on a 1080 px wide screen that is
        // 1080 * 5 / 6 = 900 px.
        mManualPairDialog = Utils.showManualPairDialog(this, R.layout.bluetooth_control_manual_dialog, new ViewGroup.LayoutParams(Utils.getScreenWidth(this) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        mManualPairDialog.findViewById(R.id.bluetooth_control_manual_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManualPairDialog.dismiss();
            }
        });
        mManualPairDialog.findViewById(R.id.bluetooth_control_manual_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is read; an empty field ends the handler with
                // no effect.
                mManualPairDialog.dismiss();
                EditText editText = (EditText) mManualPairDialog.findViewById(R.id.bluetooth_control_manual_dialog_edit);
                if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                    // The typed MAC is uppercased with Locale.US to match the uppercase form that
                    // BluetoothDevice.getAddress returns; only devices already in the cache can be
                    // found this way.
                    BluetoothDevice device = mBluetoothListAdapter.getBluetoothDevice(editText.getText().toString().toUpperCase(Locale.US));
                    if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                        if (BleHelper.getInstance(BluetoothControlActivity.this).stopScanning()) {
                            // The device is added as an unpaired row, since createConnect needs a
                            // row in the list to update.
                            BluetoothEntity entity = new BluetoothEntity(false, device.getName(), device.getAddress());
                            mBluetoothListAdapter.add(entity);
                            createConnect(entity);
                        }
                    }
                }
            }
        });
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The flag defaults to false when the extra is absent.
            mTurnOnEmergencySwitch = intent.getBooleanExtra("turn_on_emergency_switch", false);
        }
    }

    private void updateHeadText() {
        // Always sets the same fixed string resource, whatever the number of devices found.
        mBluetoothHeader.setText(R.string.bluetooth_control);
    }


    private void createConnect(BluetoothEntity entity) {
        if (entity != null) {
            // The row is set to connecting before the remote call, so isEnabled blocks further
            // taps on it.
            entity.setConnectStatus(BleService.STATE_CONNECTING);
            // If no row matches, updateDataSet returns false and no connection is tried.
            if (mBluetoothListAdapter.updateDataSet(entity)) {
                BluetoothDevice device = mBluetoothListAdapter.getBluetoothDevice(entity.getMac());
                if (device != null) {
                    try {
                        BleManager bleManager = BleManager.getInstance(this);
                        if (bleManager != null) {
                            IBleServiceAidl bleService = bleManager.getBleService();
                            if (bleService != null) {
                                // autoConnect is called only after the service's initialize
                                // succeeds, with the device address and 20000L.
                                if (bleService.initialize()) {
                                    bleService.autoConnect(device.getAddress(), 20000L);
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        // A binder failure is logged and swallowed, and the row stays in the
                        // connecting state.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void deleteBonded(BluetoothEntity entity) {
        // Nothing happens for a MAC that isn't in the device cache.
        BluetoothDevice device = mBluetoothListAdapter.getBluetoothDevice(entity.getMac());
        if (device != null) {
            try {
                BleManager bleManager = BleManager.getInstance(this);
                if (bleManager != null) {
                    IBleServiceAidl bleService = bleManager.getBleService();
                    if (bleService != null) {
                        // Disconnect comes before close; removeBond sits outside the try, so the
                        // bond is removed even if either remote call throws.
                        bleService.disconnect();
                        bleService.close();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            BleHelper.getInstance(this).removeBond(entity);
        }
    }

    /**
     * Attached in getView only to paired rows, whose button tag holds the row's entity.
     */
    public View.OnClickListener mRemoveBondOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof BluetoothEntity) {
                // Scanning is stopped before the confirmation dialog shows, and again on confirm,
                // since a scan may have restarted while the dialog was open.
                if (BleHelper.getInstance(v.getContext()).stopScanning()) {
                    final BluetoothEntity removeEntity = (BluetoothEntity) v.getTag();
                    BluetoothDevice device = mBluetoothListAdapter.getBluetoothDevice(removeEntity.getMac());
                    Utils.showRemoveBondDialog(v.getContext(), mRemoveBondDialg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (removeEntity != null) {
                                if (BleHelper.getInstance(BluetoothControlActivity.this).stopScanning()) {
                                    deleteBonded(removeEntity);
                                }
                            }
                        }
                    }, device.getName(), getResources().getString(R.string.bluetooth_control_remove_bond_tips_1));

                }
            }
        }
    };

    /**
     * Holds two lists under mLock: mList, the entities from which the visible rows are rebuilt,
     * and mAllBluetoothList, every BluetoothDevice seen, used to map a MAC back to a device.
     */
    class BluetoothListAdapter extends ArrayAdapter<BluetoothEntity> {
        private List<BluetoothEntity> mList = new ArrayList<>();
        private List<BluetoothDevice> mAllBluetoothList = new ArrayList<>();
        private final Object mLock = new Object();
        /**
         * Sorts paired entries above unpaired ones and puts nulls last; for a paired lhs and an
         * unpaired rhs, Boolean.compare(false, true) gives -1, so lhs comes first.
         */
        private Comparator<BluetoothEntity> mComparator = new Comparator<BluetoothEntity>() {
            @Override
            public int compare(BluetoothEntity lhs, BluetoothEntity rhs) {
                if (lhs == rhs) {
                    return 0;
                } else if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                } else {
                    // Entries with equal paired flags compare as 0; ArrayAdapter.sort uses a
                    // stable sort, so they keep their mList order.
                    return Boolean.compare(rhs.isPaired(), lhs.isPaired());
                }
            }
        };

        public BluetoothListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public void add(BluetoothEntity object) {
            synchronized (mLock) {
                // isContains throws NullPointerException for a null entity or an empty MAC, so add
                // does too.
                if (isContains(object) != true) {
                    mList.add(object);
                    // The visible rows are rebuilt from mList and re-sorted so the paired-first
                    // order holds after every insert.
                    clear();
                    addAll(mList);
                    sort(mComparator);
                }
            }
        }

        public void addBluetoothDevice(BluetoothDevice bluetoothDevice) {
            synchronized (mLock) {
                // Duplicate devices are skipped using BluetoothDevice.equals.
                if (!mAllBluetoothList.contains(bluetoothDevice)) {
                    mAllBluetoothList.add(bluetoothDevice);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(getContext(), convertView, parent, R.layout.bluetooth_control_item);
            BluetoothEntity entity = getItem(position);
            if (entity != null) {
                TextView textView = (TextView) holder.getView(R.id.bluetooth_control_list_item);
                textView.setSelected(true);
                String deviceName = entity.getName();
                // The label falls back from name to MAC; with neither, tips stays the empty or
                // null name.
                String tips = entity.getName();
                if (!TextUtils.isEmpty(entity.getName())) {
                    tips = entity.getName();
                } else if (!TextUtils.isEmpty(entity.getMac())) {
                    tips = entity.getMac();
                }
                // An idle status matches no case, so deviceName keeps the bare name, or falls to
                // tips below if the name is empty.
                switch (entity.getConnectStatus()) {
                    case BleService.STATE_DISCONNECTED:
                        deviceName = getString(R.string.bluetooth_control_connect_devices, tips,
                                getResources().getString(R.string.bluetooth_control_connect_lost_tips));
                        break;
                    case BleService.STATE_CONNECTING:
                        deviceName = getString(R.string.bluetooth_control_connect_devices, tips,
                                getResources().getString(R.string.bluetooth_control_connecting_tips));
                        break;
                    case BleService.STATE_CONNECTED:
                    case BleService.STATE_COMMUNICATED:
                        deviceName = getString(R.string.bluetooth_control_connect_devices, tips,
                                getResources().getString(R.string.bluetooth_control_connected_tips));
                        break;
                }
                if (!TextUtils.isEmpty(deviceName)) {
                    // The formatted string is parsed as HTML, so markup in the string resource is
                    // rendered.
                    textView.setText(Html.fromHtml(deviceName));
                } else {
                    textView.setText(tips);
                }
                ImageButton mImageButton = (ImageButton) holder.getView(R.id.bluetooth_control_remove_bond);
                // Only paired rows get the remove-bond button; the entity travels in the tag so
                // the listener knows which bond to remove.
                if (entity.isPaired()) {
                    mImageButton.setVisibility(View.VISIBLE);
                    mImageButton.setTag(entity);
                    mImageButton.setOnClickListener(mRemoveBondOnClickListener);
                } else {
                    mImageButton.setVisibility(View.GONE);
                }
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows in the connecting or connected state ignore taps, so one row can't start a
            // second connect while the first is pending; a null item is never enabled.
            BluetoothEntity entity = getItem(position);
            if (entity != null) {
                // only idle (0) or lost (3) entries can be clicked
                return entity.getConnectStatus() == BleService.STATE_CONNECTED_NONE
                        || entity.getConnectStatus() == BleService.STATE_DISCONNECTED;
            }
            return false;
        }

        /**
         * Paired entities are kept across rescans; the device cache is left as is. The list is
         * rebuilt only when something was actually removed.
         */
        private void clearNotIncludePairedList() {
            synchronized (mLock) {
                List<BluetoothEntity> notPairedList = new ArrayList<>();
                for (BluetoothEntity entity : mList) {
                    if (entity != null && !entity.isPaired()) {
                        notPairedList.add(entity);
                    }
                }
                if (notPairedList.size() > 0) {
                    mList.removeAll(notPairedList);
                    clear();
                    addAll(mList);
                    sort(mComparator);
                }
            }
        }

        /**
         * A linear search by exact address; returns null for an empty MAC or a device that was
         * never cached.
         */
        private BluetoothDevice getBluetoothDevice(CharSequence mac) {
            if (!TextUtils.isEmpty(mac)) {
                for (BluetoothDevice device : mAllBluetoothList) {
                    if (device != null && TextUtils.equals(device.getAddress(), mac)) {
                        return device;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the first entity whose MAC matches the given text, or null; callers treat null
         * as "not listed" and skip the update.
         */
        private BluetoothEntity getBluetoothEntity(CharSequence mac) {
            if (!TextUtils.isEmpty(mac)) {
                for (BluetoothEntity entity : mList) {
                    if (entity != null && TextUtils.equals(entity.getMac(), mac)) {
                        return entity;
                    }
                }
            }
            return null;
        }

        /**
         * Replaces the first entity equal to the argument, rebuilds and re-sorts the rows, and
         * notifies the list; returns false when none matches, which createConnect uses to decide
         * whether to connect.
         */
        private boolean updateDataSet(BluetoothEntity object) {
            synchronized (mLock) {
                for (int i = 0; i < mList.size(); i++) {
                    BluetoothEntity entity = mList.get(i);
                    if (entity.equals(object)) {
                        mList.set(i, object);
                        clear();
                        addAll(mList);
                        sort(mComparator);
                        notifyDataSetChanged();
                        return true;
                    }
                }
                return false;
            }
        }

        private boolean isContains(BluetoothEntity bluetoothEntity) {
            if (bluetoothEntity == null || TextUtils.isEmpty(bluetoothEntity.getMac())) {
                throw new NullPointerException("BluetoothEntity is null or mac is empty");
            }
            // The check reduces to mList.contains, so it depends on BluetoothEntity.equals.
            return mList.size() != 0 && mList.contains(bluetoothEntity) == true ? true : false;
        }
    }

}
