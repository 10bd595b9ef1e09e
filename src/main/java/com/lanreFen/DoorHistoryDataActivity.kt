/*
 * Shows the stored control history for one of four doors at a time. On creation it labels four
 * door tabs from shared-preference names, gives them one shared click listener and loads the first
 * door's records. A tab click resets all four tab backgrounds, highlights the clicked tab and
 * reloads the list by that door's bind key. The clear button asks for confirmation before deleting
 * all stored records. Each database access opens a new LocalHistoryInfoDao and closes it right
 * after.
 */
package com.lanreFen

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.lanreFen.adapter.HistoryInfoAdapter
import com.lanreFen.dao.LocalHistoryInfoDao
import com.lanreFen.data.CtrHistoryInfo
import com.lanreFen.myView.AreaAddWindowHint
import kotlinx.android.synthetic.main.activity_doorhistory.*

//所有设备的执行历史记录
class DoorHistoryDataActivity: BaseActivity() {

    // Each query replaces this reference instead of filling the old list, so the new list is
    // passed to the adapter through updateList.
    var historyList = ArrayList<CtrHistoryInfo>()
    // Assigned in onCreate before the first queryDataByNumber call, which uses it.
    lateinit var historyInfoAdapter: HistoryInfoAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doorhistory)
        imgBack.setOnClickListener(View.OnClickListener {
            finish()
        })

        tvClear.setOnClickListener(View.OnClickListener {
            showHintWindow(getString(R.string.queding_qingkong), object :
                AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String?) {
                    // deleteAllData is not limited to the selected door's bind key.
                    val dao = LocalHistoryInfoDao(mContext)
                    dao.deleteAllData()
                    dao.closeDb()
                    // Emptying the list in memory updates the screen without querying the database
                    // again.
                    historyList.clear()
                    historyInfoAdapter.updateList(historyList)
                }

                override fun cancelListener() {

                }

            }, false)
        })

        //初始化界面数据
        //加载适配器
        historyInfoAdapter = HistoryInfoAdapter(historyList, mContext)
        lvHistory.setAdapter(historyInfoAdapter)
        tvDoor1.setOnClickListener(checkDoorByNumber)
        tvDoor2.setOnClickListener(checkDoorByNumber)
        tvDoor3.setOnClickListener(checkDoorByNumber)
        tvDoor4.setOnClickListener(checkDoorByNumber)
        // Tab n takes its label from STR_DOOR_NAMEn and its records from STR_DOOR_BINDn.
        tvDoor1.setText(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1"))
        tvDoor2.setText(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2"))
        tvDoor3.setText(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3"))
        tvDoor4.setText(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4"))

        //默认显示第一扇门的执行记录
        queryDataByNumber("STR_DOOR_BIND1")

    }


    // This runs during construction, before onCreate, but the views are only touched when a tab is
    // clicked.
    private val checkDoorByNumber = View.OnClickListener ( fun (v: View?) {
        tvDoor1.setBackgroundResource(R.drawable.select_door_bg_no)
        tvDoor2.setBackgroundResource(R.drawable.select_door_bg_no)
        tvDoor3.setBackgroundResource(R.drawable.select_door_bg_no)
        tvDoor4.setBackgroundResource(R.drawable.select_door_bg_no)
        (v as TextView).setBackgroundResource(R.drawable.select_door_bg)
        when(v.id){
            R.id.tvDoor1->
            {
                queryDataByNumber("STR_DOOR_BIND1")
            }
            R.id.tvDoor2->
            {
                queryDataByNumber("STR_DOOR_BIND2")
            }
            R.id.tvDoor3->
            {
                queryDataByNumber("STR_DOOR_BIND3")
            }
            R.id.tvDoor4->
            {
                queryDataByNumber("STR_DOOR_BIND4")
            }
        }
    })


    private fun queryDataByNumber(strNumber:String){
        val dao = LocalHistoryInfoDao(mContext)
        // The clear handler later clears whichever list this assignment left in historyList.
        historyList = dao.featchDeviceByNumber(strNumber)
        dao.closeDb()
        historyInfoAdapter.updateList(historyList)
    }
}
