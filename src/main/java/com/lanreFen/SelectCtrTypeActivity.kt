/*
 * Start screen where the user picks BLE or Wi-Fi control, with the choice stored in
 * DemoApplication.strNowCtrType before navigating on. BLE opens the BLE device list for a result
 * under request code 999. When that screen returns result code 999, SelectActionActivity opens
 * with AutoConfig set to true. Wi-Fi needs a login: a logged-in user goes straight on, otherwise
 * login runs first and navigation happens only on success. The screen also shows the app version.
 */
package com.lanreFen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

/**
 * 开始
 */
class SelectCtrTypeActivity : BaseActivity() {
    @JvmField
    val mH: Handler = Handler()
    /**
     * 获取本机版本号
     *
     * @return 当前应用的版本号
     */
    fun getVersion(con: Context): String {
        // Reads versionName from the package manager for this package; any exception is printed
        // and replaced by "0.0".
        try {
            val manager = con
                    .packageManager
            val info = manager.getPackageInfo(con.packageName, 0)
            val version = info.versionName
            return version
        } catch (e: Exception) {
            e.printStackTrace()
            return "0.0"
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 999, so results from other requests
        // are ignored.
        if (requestCode == 999 && resultCode == 999){
            startActivity(Intent(activityContext,SelectActionActivity().javaClass)
                .putExtra("AutoConfig",true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecttype)
        findViewById<LinearLayout>(R.id.llBle).setOnClickListener {
            // Kept on the application object, so the choice outlives this screen.
            DemoApplication.getInstance().strNowCtrType = "BLE_CTR"
            startActivityForResult(Intent(activityContext,BLEDeviceListActivity().javaClass),999)
        }
        findViewById<LinearLayout>(R.id.llWifi).setOnClickListener {
            if (LoginBusiness.isLogin()){
                DemoApplication.getInstance().strNowCtrType = "WIFI_CTR"
                startActivity(Intent(activityContext,SelectActionActivity().javaClass))
            }else{
                LoginBusiness.login(object : ILoginCallback{
                    override fun onLoginSuccess() {
                        DemoApplication.getInstance().strNowCtrType = "WIFI_CTR"
                        startActivity(Intent(activityContext,SelectActionActivity().javaClass))
                    }
                    override fun onLoginFailed(code: Int, error: String) {
                        Toast.makeText(applicationContext,error,Toast.LENGTH_SHORT).show()
                    }
                })
            }

        }
        // For example, a versionName of 1.2 shows as "V 1.2".
        findViewById<TextView>(R.id.tvVersion).text = "V ${getVersion(activityContext)}"
    }
}
