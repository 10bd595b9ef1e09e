/*
 * Edits a cached local device. The device arrives as the serializable DEVICE_INFO extra and fills
 * the name, number and address fields. On save the entered values are validated and written back
 * through LocalDeviceInfoDao, which is closed right after the update. The screen then finishes
 * with result code 111, returning the device's mac.
 */
package com.lanreFen

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.aliyun.iot.demo.R
import com.lanreFen.dao.LocalDeviceInfoCache
import com.lanreFen.dao.LocalDeviceInfoDao

/**
 * 更新 设备
 */
class UpdateLocalDeviceActivity : BaseActivity() {
    lateinit var nowLocalDevice: LocalDeviceInfoCache
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_localinfo)
        // The caller must put a LocalDeviceInfoCache under DEVICE_INFO; the lateinit field is
        // assigned here, before any click handler can read it.
        nowLocalDevice = intent.getSerializableExtra("DEVICE_INFO") as LocalDeviceInfoCache
        findViewById<EditText>(R.id.edName).setText(nowLocalDevice.name)
        findViewById<EditText>(R.id.edNumber).setText(nowLocalDevice.number)
        findViewById<EditText>(R.id.edAddress).setText(nowLocalDevice.address)

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val strName = findViewById<EditText>(R.id.edName).text.toString()
            val strNumber = findViewById<EditText>(R.id.edNumber).text.toString()
            val strAddress = findViewById<EditText>(R.id.edAddress).text.toString()
            // The non-short-circuit or rejects an empty name or an empty number, while the address
            // may be empty; for example, name "" and number "12" shows the toast and saves
            // nothing.
            if ((strName=="")or(strNumber=="")){
                showToast(getString(R.string.zhi_weikong))
                return@setOnClickListener
            }
            nowLocalDevice.name = strName
            nowLocalDevice.number = strNumber
            nowLocalDevice.address = strAddress
            val localDeviceInfoDao = LocalDeviceInfoDao(activityContext)
            localDeviceInfoDao.updateData(nowLocalDevice)
            localDeviceInfoDao.closeDb()
            showToast(getString(R.string.baocun_chenggong))
            // The result carries only the mac under DEVICE_INFO, not the updated object, so the
            // caller must look the device up again.
            setResult(111,Intent().putExtra("DEVICE_INFO",nowLocalDevice.mac))
            finish()
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
    }
}
