/*
 * Finds, provisions and binds combo devices, then saves each bound device under a door slot. On
 * resume a local scan fills bleDeviceInfoArrayList with devices matching
 * ProductInfo.TYPE_B35_COMBO, one row per MAC, and tapping a row starts the flow for that device.
 * A LOCAL_ONLINE_DEVICE entry goes straight to the cloud bind call. Any other entry first logs in
 * through DevService.breezeSubDevLogin. After login, 0x04 subtype devices are bound, while 0x03
 * subtype devices are first given router credentials through AddDeviceBiz under a 90 s timeout.
 * After a successful bind the page either closes or shows a door-slot dialog, and the chosen slot
 * key becomes the device nickname. Cloud and SDK callbacks return to the UI thread through
 * handler, runOnUiThread or ThreadTools before they touch views, and loadingDialog, iBindCount and
 * iSetNickCount carry state across these async steps.
 */
package com.aliyun.iot.ilop.demo.page.device.adddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.service.DevService;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.view.AreaAddWindowHint;
import com.aliyun.iot.push.utils.SystemPropertiesUtils;
import com.inuker.bluetooth.view.LoadingDialog;
import com.lanreFen.MainCtrActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AirKiss 配网页面
 */

public class SmartLinkActivity extends AActivity {

    public ImageView m_imgPwd;
    public TextView m_tvSSID,m_tvChangeWifi;
    public EditText m_edPwd;
    public Button m_btnConfig;
    public boolean showPwd = false;
    /**
     * Both are read again from the SSID label and the password box just before each use: in the
     * config button, in a row tap and in the BLE prepare callback. Stale values are therefore
     * never reused.
     */
    public String PWD, SSID;
    /**
     * Created in onCreate and shown by startSubDevLogin and bindLocationByNickName. Its status
     * text is updated while provisioning and binding run, and it is dismissed on each path that
     * ends the flow.
     */
    public LoadingDialog loadingDialog = null;

    /**
     * Backing list shared with bleDiscoverAdapter. onResume clears it and the discovery callback
     * adds or replaces entries. Row positions passed to the item click index straight into this
     * list, so every change must be followed by an adapter notification.
     */
    public ArrayList<BLEDeviceInfo> bleDeviceInfoArrayList = new ArrayList<BLEDeviceInfo>();
    public LinearLayout m_llParent;
    public BLEDiscoverAdapter bleDiscoverAdapter;
    /**
     * MAC of the row tapped last, set on every tap. updateBLEDataByDoorBindNumber later stores it
     * under the chosen door slot.
     */
    public String strNowWillBindMAC = "";
    /**
     * Entry tapped last. startSubDevLogin reads its productKey, mac and discovery type, so this
     * must be set before that call.
     */
    public BLEDeviceInfo nowSelectBLEDev = null;

    public int iBindCount = 0;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread. Cloud callbacks use it to reach views.
     */
    public Handler handler = new Handler();
    /**
     * Keeps the SSID label current. It is registered in onCreate and unregistered in onDestroy,
     * and it only updates the label when the active network is Wi-Fi.
     */
    public BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                // When no network is active, activeNetwork is null and nothing happens, so the
                // label keeps its previous value.
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        @SuppressLint("WifiManagerLeak") WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiMgr.getConnectionInfo();

                        String strSSID = getWIFISSID(SmartLinkActivity.this);
                        Log.e("网络监测", "当前网络为wifi，" + "ssid=" + strSSID);
                        m_tvSSID.setText(strSSID);

                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.e("网络监测", "当前网络2G");

                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("网络监测", "当前网络3G");

                    }
                }
            }
        }
    };

    /**
     * Local 90 s timeout for Wi-Fi provisioning. It is null when no timeout is pending, and each
     * startToogleTimer call replaces it after stopToogleTimer has cancelled the previous one.
     */
    public Timer toggTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airkiss);
        // Touching outside does not close the dialog, so only the flow's own end paths remove it.
        loadingDialog = new LoadingDialog(SmartLinkActivity.this, R.style.dialog_style);
        loadingDialog.setCanceledOnTouchOutside(false);
        m_imgPwd = (ImageView) findViewById(R.id.imgPwdState);
        m_tvSSID = (TextView) findViewById(R.id.tvSSID);
        m_edPwd = (EditText) findViewById(com.smart.liangdoor.R.id.edPwd);
        m_btnConfig = (Button) findViewById(R.id.tvConfig);
        m_llParent = (LinearLayout) findViewById(R.id.llParent);

        m_btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only checks that a password was entered and logs. An empty password
                // opens the hint dialog instead.
                SSID = m_tvSSID.getText().toString();
                PWD = m_edPwd.getText().toString();
                if (PWD.equals("")) {
                    showHint(getString(R.string.system_hint),getString(R.string.mima_weikong));
                    return;
                }
                Log.e("AKeyConfigActivity", "开始配置！");
            }
        });
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the page background hides the soft keyboard.
        findViewById(R.id.llParent).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        m_tvChangeWifi = (TextView)findViewById(R.id.tvChangeWifi);
        // Wrapping the text in <u> underlines the label. Its click opens the system Wi-Fi
        // settings, and when the user switches networks there, myNetReceiver updates the SSID
        // label.
        m_tvChangeWifi.setText(Html.fromHtml("<u>"+getString(R.string.genghuan_wifi)+"</u>"));
        m_tvChangeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered before getWifiSSid fills in the first value, so changes that
        // happen after startup also reach the label.
        registerReceiver(myNetReceiver, myIntentFilter);

        getWifiSSid();

        //扫描设备部分UI
        RecyclerView rvDevice = (RecyclerView) findViewById(R.id.rv_device);

        rvDevice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bleDiscoverAdapter = new BLEDiscoverAdapter(this, bleDeviceInfoArrayList);
        rvDevice.setAdapter(bleDiscoverAdapter);

        bleDiscoverAdapter.setOnItemClick(new BLEDiscoverAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {

                // Set before the credential check below, so it changes even when that check
                // returns early.
                strNowWillBindMAC = bleDeviceInfoArrayList.get(position).getDeviceInfo().mac;

                // Only 0x03 subtype devices need router credentials, because they go through Wi-Fi
                // provisioning. If the SSID could not be read, the label holds "unknown id", which
                // is not empty and passes this check.
                if (bleDeviceInfoArrayList.get(position).getDiscoveryType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE) {

                    SSID = m_tvSSID.getText().toString();
                    PWD = m_edPwd.getText().toString();
                    if (SSID.equals("") || PWD.equals("")) {
                        Toast.makeText(SmartLinkActivity.this,getString(R.string.tianxie_luyou),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //连接设备
                nowSelectBLEDev = bleDeviceInfoArrayList.get(position);
                // Discovery only adds 0x03 entries, but a later report for the same MAC replaces
                // the entry along with its discovery type. A row can therefore reach this branch
                // as LOCAL_ONLINE_DEVICE, in which case login is skipped and the device is bound
                // at once.
                if (nowSelectBLEDev.getDiscoveryType() == DiscoveryType.LOCAL_ONLINE_DEVICE) {
                    String productKey = nowSelectBLEDev.getDeviceInfo().productKey;
                    String deviceName = nowSelectBLEDev.getDeviceInfo().deviceName;


                    iBindCount = 2;
                    bindDeviceInternal(productKey, deviceName);

                } else {
                    startSubDevLogin();
                }

            }
        });

    } 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(myNetReceiver);
        // Provisioning and its 90 s timer end with the page.
        stopToogle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery stops whenever the page leaves the foreground, including while the Wi-Fi
        // settings screen is open. onResume then starts a new scan.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before each new scan, so it shows only devices reported since this
        // resume. The adapter is notified so the old rows disappear at once.
        bleDeviceInfoArrayList.clear();
        bleDiscoverAdapter.notifyDataSetChanged();
        //发现设备
        EnumSet<DiscoveryType> discoveryTypeEnumSet = EnumSet.allOf(DiscoveryType.class);

        // Every discovery type is requested, and the callback decides which devices to keep.
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypeEnumSet,
                null, new IDeviceDiscoveryListener() {
                    @Override
                    public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                        Log.e("DeviceAddBusiness", "--发现设备--" + JSON.toJSONString(list));
                        for (DeviceInfo deviceInfo : list) {

                            //设置PID、pk
                            if ((deviceInfo.productId != null) && (deviceInfo.productId.equals(ProductInfo.TYPE_B35_COMBO.getStrProductID()))) {
                                deviceInfo.productId = ProductInfo.TYPE_B35_COMBO.getStrProductID();
                                deviceInfo.productKey = ProductInfo.TYPE_B35_COMBO.getStrProductKey();
                            } else
                            if ((deviceInfo.productKey != null) && (deviceInfo.productKey.equals(ProductInfo.TYPE_B35_COMBO.getStrProductKey()))) {
                                deviceInfo.productId = ProductInfo.TYPE_B35_COMBO.getStrProductID();
                                deviceInfo.productKey = ProductInfo.TYPE_B35_COMBO.getStrProductKey();
                            } else {
                                continue;
                            }

                            //查重
                            boolean unique = true;
                            // Linear search by MAC. On a match the entry is replaced with the new
                            // discovery type and info at the same position. For example, a MAC
                            // already at index 2 that is reported again replaces index 2, calls
                            // notifyItemChanged(2) and leaves the size unchanged.
                            for (int i = 0; i < bleDeviceInfoArrayList.size(); i++) {
                                if (deviceInfo.mac.equals(bleDeviceInfoArrayList.get(i).getDeviceInfo().mac)) {
                                    unique = false;
                                    bleDeviceInfoArrayList.set(i, new BLEDeviceInfo(discoveryType, deviceInfo));
                                    bleDiscoverAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            //设备唯一
                            if (unique) {
                                // A MAC not yet in the list is added only when it is reported as
                                // COMBO_SUBTYPE_0X03_DEVICE. Reports of other types can only
                                // update rows that already exist.
                                if (discoveryType == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE) {
                                    bleDeviceInfoArrayList.add(new BLEDeviceInfo(discoveryType, deviceInfo));
                                    bleDiscoverAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 1.获取WIFISSID正确方法
     */
    @SuppressLint("NewApi")
    public static String getWIFISSID(Activity activity) {
        String ssid = "unknown id";
        // On API 27 only, the SSID is taken from the active network's extra info with its quotes
        // removed. If there is no connection or no extra info, the method returns "unknown id".
        // Every other API level reads the SSID from WifiManager.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    return networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            return ssid;
        }
        WifiManager mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        // From KitKat on, WifiInfo.getSSID wraps a UTF-8 name in double quotes, and they are
        // stripped here, so "Home" with quotes becomes Home. Below KitKat the value is returned as
        // it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return info.getSSID();
        } else {
            return info.getSSID().replace("\"", "");
        }
    }

    /**
     * 2.获取SSID 2.0
     */
    private void getWifiSSid(){

        // Fills the label once at startup. Later changes come from myNetReceiver.
        m_tvSSID.setText(getWIFISSID(SmartLinkActivity.this));
    }

    /**
     * Attempt budget for bindLocationByNickName. Callers set it to 3 and each call decrements it
     * before sending, so it goes 3 → 2 → 1 → 0, giving at most three attempts spaced 2 s apart.
     */
    public int iSetNickCount = 0;
    /**
     * Binds the device identified by productKey and deviceName to the user through
     * /awss/time/window/user/bind. On success it takes iotId from the response data and moves on
     * to choosing a door slot. Every caller sets iBindCount first.
     */
    private void bindDeviceInternal(final String productKey, final String deviceName) {
        loadingDialog.updateStatusText(getString(R.string.combo_bangding));
        // Each call uses up one attempt before sending. Callers set iBindCount to 2 first, so the
        // count goes 2 → 1 → 0: one retry 3 s after the first failure, and the second failure ends
        // the flow. A non-200 response is not retried.
        iBindCount--;

        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);

        //新建请求构造
        IoTRequest ioTRequest = new IoTRequestBuilder().setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params) //传入请求参数
                .build();

        //发起API请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, final Exception e) {
                Log.e("bind++", "onFailure:" + e.getMessage());
                // At this point iBindCount is 1 after the first attempt and 0 after the second.
                // The retry is posted to the handler, so it starts on the handler's thread and not
                // on the callback thread.
                if (iBindCount > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("bind++", "绑定失败，再试一次！");
                            bindDeviceInternal(productKey, deviceName);
                        }
                    }, 3000);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmartLinkActivity.this, "bind，onFailure:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                Log.e("bind++", "onResponse:" + response.toString());

                if (200 != response.getCode()) {
                    Log.e("bind++", "onResponse error:" + response.getCode() + "," + response.getLocalizedMsg());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmartLinkActivity.this, "onResponse:" + response.getCode() + "," + response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
                    return;
                }
                // optString returns an empty string for a missing key, so iotId is "" when the
                // response carries no iotId.
                JSONObject datas = (JSONObject) response.getData();
                final String iotId = datas.optString("iotId");
                String categoryKey = datas.optString("categoryKey");
                String pageRouterUrl = datas.optString("pageRouterUrl");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmartLinkActivity.this, SmartLinkActivity.this.getString(R.string.bangding_chenggong), Toast.LENGTH_SHORT).show();

                        // Opened from the solar flow there are no door slots to choose.
                        if (!MainCtrActivity.Companion.isInit()) {
                            loadingDialog.dismiss();
                            finish();
                            return;
                        }
                        // Only reached once MainCtrActivity reports that it is initialised, which
                        // dialogChoice needs because it calls that class's instance.
                        dialogChoice(iotId);
                    }
                });
            }
        });
    }

    public int selectedDoorIndex = 0;
    /**
     * Offers four door slots, each labelled with a name stored in shared preferences plus a
     * bind-state suffix from MainCtrActivity. When the user confirms, the chosen index becomes a
     * key from STR_DOOR_BIND1 to STR_DOOR_BIND4, which is then set as the new device's nickname.
     */
    private void dialogChoice(final String iotId) {
        String doorName1 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1");
        String doorName2 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2");
        String doorName3 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3");
        String doorName4 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4");

        MainCtrActivity mainCtrActivity = MainCtrActivity.Companion.getInstance();
        // Entries 0 to 3 are paired with door names 1 to 4, so this array needs at least four
        // elements.
        String[] boundList = mainCtrActivity.getBindStateByDoor(false);

        String[] doorItems = {doorName1 + boundList[0], doorName2 + boundList[1], doorName3 + boundList[2], doorName4 + boundList[3]};

        // The first item is shown checked, so it is the choice until another is tapped.
        selectedDoorIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setTitle(getString(R.string.xuanze_weizhi));
        builder.setIcon(R.drawable.img_app_logo);
        // Cancelling is turned off on both the builder and the created dialog, and touching
        // outside does nothing, so only Confirm closes it. Every bind that reaches this point
        // therefore ends in a slot choice.
        builder.setCancelable(false);
        builder.setSingleChoiceItems(doorItems, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedDoorIndex = which;
            }
        });

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The index is shifted to count from 1. For example, choosing the second item
                // (index 1) gives STR_DOOR_BIND2. The same key serves as the device nickname and
                // as the shared-preferences key.
                String bindKey = "STR_DOOR_BIND" + (selectedDoorIndex + 1);
                // When the slot already holds a different non-empty iotId, that device is unbound
                // first, and the nickname is set only after that unbind succeeds. An empty slot,
                // or a slot that already holds this device, goes straight to setting the nickname.
                if (MainCtrActivity.Companion.getInstance().getBindHashMap().get(bindKey) != null
                 && !MainCtrActivity.Companion.getInstance().getBindHashMap().get(bindKey).equalsIgnoreCase("")
                 && !MainCtrActivity.Companion.getInstance().getBindHashMap().get(bindKey).equalsIgnoreCase(iotId)) {
                    removeLastDevice(MainCtrActivity.Companion.getInstance().getBindHashMap().get(bindKey), iotId, bindKey);
                }
                else {
                    iSetNickCount = 3;
                    bindLocationByNickName(iotId, bindKey);
                }

            }
        });

        AlertDialog slotDialog = builder.create();
        slotDialog.setCancelable(false);
        slotDialog.setCanceledOnTouchOutside(false);
        slotDialog.show();
    }

    /**
     * Moves strNowWillBindMAC into one slot. It clears the MAC from whichever of slots 1 to 4
     * stores it under BLE_CTR, then writes it under strDoorBindNumber, so the MAC sits in one slot
     * at most. For example, a MAC stored in slot 1 with slot 3 chosen ends with slot 1 empty and
     * slot 3 holding it.
     */
    private void updateBLEDataByDoorBindNumber(String strDoorBindNumber) {
        for (int i = 1; i < 5; i++) {
            String bindKey = "STR_DOOR_BIND" + i;
            String macAddress = DemoApplication.getInstance().getStringValueByBindType(bindKey,"BLE_CTR");
            // Compared without regard to case, so the same MAC written in upper or lower case
            // still matches.
            if (macAddress.equalsIgnoreCase(strNowWillBindMAC)) {
                DemoApplication.getInstance().saveStringValueByBindType(bindKey, "BLE_CTR","");
            }
        }

        //每次只是单纯地更新BLE的MAC地址
        DemoApplication.getInstance().saveStringValueByBindType(strDoorBindNumber, "BLE_CTR", strNowWillBindMAC);
    }

    /**
     * Unbinds iotId from the account through /uc/unbindAccountAndDev. On success it broadcasts the
     * list-update action and closes the page. On failure or a non-200 code it shows the message,
     * dismisses the loading dialog and leaves the page open. It runs once the nickname attempts
     * are used up.
     */
    private void removeDevice(String iotId) {

        Map<String, Object> params = new HashMap<>();
        params.put("iotId",iotId);
        //新建请求构造
        IoTRequest ioTRequest = new IoTRequestBuilder().setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params) //传入请求参数
                .build();
        //发起API请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {

                // The callback can arrive off the UI thread, so the message is posted to handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(e.getMessage(), true);
                    }
                });

            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                final String localizedMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(localizedMsg, true);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SmartLinkActivity.this.sendBroadcast(new Intent("BROADCAST_DEVICE_UPDATE_LIST"));
                            SmartLinkActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the same unbind call for the device that held the slot before. Only when that succeeds
     * is the nickname set for the new iotId under the same key. On failure or a non-200 code the
     * flow stops after showing the message, and no nickname is set.
     */
    private void removeLastDevice(String oldIotId, final String iotId, final String bindKey) {

        Map<String, Object> params = new HashMap<>();
        params.put("iotId",oldIotId);
        //新建请求构造
        IoTRequest ioTRequest = new IoTRequestBuilder().setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params) //传入请求参数
                .build();
        //发起API请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(e.getMessage(), true);
                    }
                });

            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                final String localizedMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(localizedMsg, true);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //添加新的
                            iSetNickCount = 3;
                            bindLocationByNickName(iotId, bindKey);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets nickName (the slot key) as the device's nickname through /uc/setDeviceNickName,
     * retrying on failure. On success it records the slot locally, broadcasts the list update and
     * closes the page.
     */
    private void bindLocationByNickName(final String iotId, final String nickName) {

        // Shown again on each attempt, including retries, so the dialog stays visible while the
        // call is pending.
        loadingDialog.showAndMsg(this.getString(R.string.qing_shaohou));
        iSetNickCount--;

        Map<String, Object> params = new HashMap<>();
        params.put("groupId",null);
        params.put("iotId", iotId);
        params.put("nickName",nickName);

        //新建请求构造
        IoTRequest ioTRequest = new IoTRequestBuilder().setPath("/uc/setDeviceNickName")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params) //传入请求参数
                .build();
        //发起API请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {

                // The budget is checked inside the delayed runnable, 2 s after the failure. Once
                // it reaches 0, the last error is shown and the new device is unbound through
                // removeDevice.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iSetNickCount > 0) {
                            bindLocationByNickName(iotId, nickName);
                        }
                        else {
                            showMessage(e.getMessage(), true);
                            removeDevice(iotId);
                        }
                    }
                }, 2 * 1000);
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                final String localizedMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    // A non-200 code is not retried and does not call removeDevice. Only the
                    // message is shown and the loading dialog dismissed.
                    showMessage(localizedMsg, true);
                } else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Records the slot in three places, in this order: the shared
                            // preference from slot key to iotId, the BLE MAC moved to that slot,
                            // and MainCtrActivity's in-memory map. Then that slot becomes
                            // MainCtrActivity's selection.
                            DemoApplication.getInstance().saveStringValueBySharedPreferences(nickName, iotId);
                            updateBLEDataByDoorBindNumber(nickName);
                            MainCtrActivity.Companion.getInstance().getBindHashMap().put(nickName, iotId);
                            MainCtrActivity.Companion.getInstance().changeSelectNumber(nickName);

                            // removeDevice sends the same action, so any listener refreshes its
                            // list whether the flow ended by binding or by unbinding.
                            SmartLinkActivity.this.sendBroadcast(new Intent("BROADCAST_DEVICE_UPDATE_LIST"));
                            showMessage(SmartLinkActivity.this.getString(R.string.tianjia_chenggong), true);
                            SmartLinkActivity.this.finish();

                        }
                    });
                }
            }
        });
    }

    /**
     * The dismiss and the toast are posted to handler, so this can be called from callback
     * threads. The toast uses the application context, so it can still appear after the page has
     * finished.
     */
    private void showMessage(final String message, final Boolean dismissLoading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dismissLoading) loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The listener is empty, so the dialog only shows strTitle and strMsg.
     */
    private void showHint(String strTitle,String strMsg){
        new AreaAddWindowHint(this, R.style.dialog_style, strTitle, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String msg) {

            }
        }, strMsg).show();
    }

    /**
     * Starts Wi-Fi provisioning for a logged-in 0x03 device. It builds a BLE DeviceInfo for mac,
     * applies the provisioning configuration and starts AddDeviceBiz. Router credentials are sent
     * only when the SDK signals BLE prepare type 1. A successful result binds productKey and
     * deviceName after 3 s.
     */
    private void wifiConnect(String ssid,String mac,final String productKey,final String deviceName) {
        loadingDialog.updateStatusText(getString(R.string.kaishi_peiwang));
        Log.e("wifiConnect", "wifiConnect mac->" + mac);
        //1.组装deviceInfo，并准备

        Log.e("wifiConnect", "comboDeviceStartDistributionNetwork");

        DeviceInfo deviceInfo = buildDeviceInfo(mac);


        //2.todo 根据实际需求调整加网参数
        ProvisionConfigParams configParams = new ProvisionConfigParams();
        configParams.ignoreSoftAPRecoverWiFi = true;
        configParams.enableGlobalCloudToken = true;

        // Stored on the shared config center before startAddDevice is called below.
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(configParams);

        //3.开始配网: 此处无论是蓝牙配网配网，设备上下线，均通过回调返回
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(this, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean pass, DCErrorCode dcErrorCode) {
                Log.e("startAddDevice", "onPreCheck：" + pass + " ,DCErrorCode：" + dcErrorCode.toString());
            }

            @Override
            public void onProvisionPrepare(int type) {
                //此处为蓝牙配网准备环节
                if (type == 1) {
                    SSID = m_tvSSID.getText().toString();
                    PWD = m_edPwd.getText().toString();
                    toggleProvision(SSID, PWD);
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                // Provisioning continues only when the BLE scan succeeds and the reported devType
                // is "ble_subtype_3", the same value buildDeviceInfo sets. Any other devType gets
                // no continueProvision call.
                if (provisionStatus != null && provisionStatus.code() == ProvisionStatus.BLE_DEVICE_SCAN_SUCCESS.code()) {
                    Log.e("startAddDevice", "onProvisionStatus,BLE_DEVICE_SCAN_SUCCESS");
                    if (provisionStatus.getExtraParams() != null) {

                        String devType = (String) provisionStatus.getExtraParams().get("devType");
                        String bleMac = (String) provisionStatus.getExtraParams().get("ble_mac");
                        String prouctID = (String) provisionStatus.getExtraParams().get("productId");

                        Log.e("startAddDevice", "onProvisionStatus,devType->" + devType
                                + " bleMac->" + bleMac
                                + " prouctID->" + prouctID);

                        if ("ble_subtype_3".equals(devType)) {
                            AddDeviceBiz.getInstance().continueProvision(null);
                        }
                    }
                }
            }

            @Override
            public void onProvisionedResult(final boolean isSuccess, final DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {

                String info = "onProvisionedResult. isSuccess:" + isSuccess + " deviceInfo:" + deviceInfo.toString() + " dcErrorCode:" + dcErrorCode;
                Log.e("startAddDevice", "onProvisionedResult:" + info);

                // Both outcomes run stopToogle first, which cancels the timeout and stops
                // AddDeviceBiz. On success the loading dialog stays open and is reused to show the
                // bind status. On failure it is closed.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopToogle();
                        if (isSuccess) {
                            Log.e("startAddDevice", "toogle success");
                            Log.e("startAddDevice", "comboDeviceStartDistributionNetworkWithSuccess");
                            Toast.makeText(SmartLinkActivity.this,getString(R.string.peiwang_chenggong),Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    iBindCount = 2;
                                    bindDeviceInternal(productKey, deviceName);
                                }
                            }, 3 * 1000);
                        } else {
                            loadingDialog.dismiss();
                            Log.e("startAddDevice", "comboDeviceStartDistributionNetworkWithFailed");
                            Toast.makeText(SmartLinkActivity.this,getString(R.string.peiwang_shibai),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProvisioning() {
                Log.e("startAddDevice", "onProvisioning：配网中！");
            }
        });
    }

    /**
     * Describes the target as a "ble_subtype_3" device reached over ALI_BLE, with short region id
     * 0. mqttUrl is set, from RegionManager's stored address, only when the system property
     * debug.provision.region equals "enable". Otherwise it is left unset.
     */
    private DeviceInfo buildDeviceInfo(String mac){
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.devType = "ble_subtype_3";
        deviceInfo.mac = mac;
        deviceInfo.linkType = LinkType.ALI_BLE.getName();

        RegionInfo regionInfo = new RegionInfo();
        regionInfo.shortRegionId = 0;
        String regionConfig = SystemPropertiesUtils.get("debug.provision.region");
        if ("enable".equals(regionConfig)) {
            Log.e("buildDeviceInfo", "appSendRegion debug.provision.region=enable, use mqtt "+RegionManager.getStoredMqttAddress());
            regionInfo.mqttUrl = RegionManager.getStoredMqttAddress();
        }

        deviceInfo.regionInfo = regionInfo;
        return deviceInfo;
    }

    /**
     * Logs in nowSelectBLEDev as a sub-device over breeze. The login result supplies the device
     * name and product key used by every later step. After login, 0x04 entries are bound and 0x03
     * entries are provisioned, while any other discovery type only gets the success toast and
     * starts no further step.
     */
    private void startSubDevLogin() {

        loadingDialog.showAndMsg(this.getString(R.string.qing_shaohou));
        String productKey = nowSelectBLEDev.getDeviceInfo().productKey;
        String mac = nowSelectBLEDev.getDeviceInfo().mac;
        DevService.breezeSubDevLogin(productKey, mac, new DevService.ServiceListener() {
            @Override
            public void onComplete(final boolean success, final Object o) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result counts as success only when the flag is true and the payload is
                        // a Map. Anything else is shown as an error and the loading dialog is
                        // closed.
                        if (success && o instanceof Map) {
                            Log.e("startSubDevLogin", "comboSubDeviceAuthen,LoginWithSuccess!!!");
                            Map mapInfo = (Map) o;

                            // These values come from the login result and are the ones bind and
                            // provisioning use. They hide the discovery entry's productKey read
                            // above.
                            final String deviceName = mapInfo.get("bundlekey_devicename").toString();
                            final String productKey = mapInfo.get("bundlekey_productkey").toString();
                            Log.e("startSubDevLogin", "bluetooth device login dn->" + deviceName + " pk->" + productKey);
                            Log.e("startSubDevLogin", "comboDeviceStartBindBle");

                            Toast.makeText(SmartLinkActivity.this,nowSelectBLEDev.getDeviceInfo().mac + "," + getString(R.string.shangxian_chenggong),Toast.LENGTH_SHORT).show();

                            if (nowSelectBLEDev.getDiscoveryType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE) {
                                //蓝牙进行绑定
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                iBindCount = 2;
                                                bindDeviceInternal(productKey, deviceName);
                                            }
                                        });
                                    }
                                });
                            } else if (nowSelectBLEDev.getDiscoveryType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE) {
                                //一键配置
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wifiConnect("",nowSelectBLEDev.getDeviceInfo().mac,productKey,deviceName);

                                    }
                                });
                            }
                        } else {
                            Log.e("startSubDevLogin", "comboSubDeviceAuthenLoginWithFailed");
                            Log.e("startSubDevLogin", "breeze SubDevLogin error");

                            Toast.makeText(SmartLinkActivity.this,"Error！info:" + String.valueOf(o),Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels any earlier timeout before starting, so at most one timeout is pending. The SDK is
     * given a 90 s window and the local timer uses the same 90 s.
     */
    private void toggleProvision(String ssid, String pwd) {
        stopToogleTimer();
        AddDeviceBiz.getInstance().toggleProvision(ssid, pwd, 90);
        startToogleTimer();
    }

    /**
     * Called on a provisioning result, on timeout and in onDestroy. It stops both the local timer
     * and the SDK's add-device run.
     */
    private void stopToogle() {
        stopToogleTimer();
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    /**
     * Each call starts a new Timer, which fires once after 90 000 ms on its own thread. timeOut is
     * handed to the UI thread because it touches the dialog and shows a toast.
     */
    private void startToogleTimer() {
        toggTimer = new Timer();
        toggTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeOut();
                    }
                });
            }
        }, 90*1000);
    }

    /**
     * The null check lets this run when no timer exists, and clearing the field marks that no
     * timeout is pending.
     */
    private void stopToogleTimer() {
        if (toggTimer != null) {
            toggTimer.cancel();
            toggTimer = null;
        }
    }

    /**
     * Runs when no provisioning result arrived within 90 s. It closes the loading dialog, shows
     * the timeout message and stops the SDK run through stopToogle.
     */
    private void timeOut() {
        Log.e("timeOut", "toogle time out");
        loadingDialog.dismiss();
        Toast.makeText(this,getString(R.string.peiwang_chaoshi),Toast.LENGTH_SHORT).show();
        stopToogle();
    }

}
