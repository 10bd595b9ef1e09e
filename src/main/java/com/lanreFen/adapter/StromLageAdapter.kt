/*
 * ListView adapter over StromLageInfoCache history rows. Each row shows strTime, strFa and strYong
 * as text, and the item id is simply the position.
 */
package com.lanreFen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.lanreFen.data.StromLageInfoCache

/**
 * 发电/用电历史列表适配器：每行显示时间、发电量、用电量
 */
class StromLageAdapter(internal var list: ArrayList<StromLageInfoCache>, internal var con: Context) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when there is one and inflates item_strom otherwise.
        val view = convertView ?: LayoutInflater.from(con).inflate(R.layout.item_strom, parent, false)
        view.findViewById<TextView>(R.id.tvTime).text = list[position].strTime
        view.findViewById<TextView>(R.id.tvFa).text = list[position].strFa
        view.findViewById<TextView>(R.id.tvYong).text = list[position].strYong
        return view
    }
}
