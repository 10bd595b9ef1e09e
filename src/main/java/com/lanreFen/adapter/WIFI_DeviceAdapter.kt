/*
 * Binds a list of DeviceInfoBean entries to list rows, each showing the name, number, MAC and
 * address taken from nowLocalDeviceData. getView reuses row views through a ViewHolder kept in
 * each view's tag. It colors each row by device status and shows or hides a per-row edit menu,
 * whose open state lives in each bean's isShowEdit flag. Share, rename and delete taps go to the
 * hosting WIFIDeviceListActivity, and updateList redraws the rows after the data changes or is
 * replaced.
 */
package com.lanreFen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.lanreFen.WIFIDeviceListActivity

/**
 * con must be a WIFIDeviceListActivity for the menu actions to work, because their click handlers
 * cast it to that type.
 */
class WIFI_DeviceAdapter(internal var list: ArrayList<DeviceInfoBean>,internal var con :Context) : BaseAdapter(){
    internal var number: Int = 0
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound; the
     * click listeners do not read it.
     */
    private lateinit var holder : ViewHolder
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        // A new row is inflated and its child views looked up once, while a recycled row gets
        // those references back from its tag, so findViewById is not repeated.
        if (null == convertView) {
            convertView = LayoutInflater.from(con).inflate(R.layout.item_ble_wifi_device, null)
            holder = ViewHolder()
            holder.imgIcon = convertView!!.findViewById<ImageView>(R.id.imgIcon)
            holder.deviceName = convertView.findViewById<TextView>(R.id.tvName)
            holder.deviceNumber = convertView.findViewById<TextView>(R.id.tvNumber)
            holder.deviceMAC = convertView.findViewById<TextView>(R.id.tvMac)
            holder.deviceAddress = convertView.findViewById<TextView>(R.id.tvAddress)
            holder.imgMore = convertView.findViewById<ImageView>(R.id.imgMore)
            holder.llMore = convertView.findViewById<LinearLayout>(R.id.llMore)
            holder.llShare = convertView.findViewById<LinearLayout>(R.id.llShare)
            holder.llRename = convertView.findViewById<LinearLayout>(R.id.llRename)
            holder.llDelete = convertView.findViewById<LinearLayout>(R.id.llDelete)

            convertView.setTag(holder)
        } else {
            holder = convertView.tag as ViewHolder
        }
        holder.imgMore.setImageResource(R.drawable.list_icon_more)
        // Status 1 gets the online icon and colored text, and any other value greys all four text
        // fields. Both branches set every color because a recycled row would otherwise keep the
        // colors of its previous item.
        if (list[position].status==1){
            holder.imgIcon.setImageResource(R.drawable.img_wifi_left)
            holder.deviceName.setTextColor(con.resources.getColor(R.color.color_black))
            holder.deviceNumber.setTextColor(con.resources.getColor(R.color.color_wifi_orange))
            holder.deviceMAC.setTextColor(con.resources.getColor(R.color.color_hui))
            holder.deviceAddress.setTextColor(con.resources.getColor(R.color.color_ble_blue))
        }else{
            holder.imgIcon.setImageResource(R.drawable.img_wifi_left_offline)
            holder.deviceName.setTextColor(con.resources.getColor(R.color.color_hui))
            holder.deviceNumber.setTextColor(con.resources.getColor(R.color.color_hui))
            holder.deviceMAC.setTextColor(con.resources.getColor(R.color.color_hui))
            holder.deviceAddress.setTextColor(con.resources.getColor(R.color.color_hui))
        }
        var name = list[position].nowLocalDeviceData.getName()
        // Each label gets a prefix, so a MAC of AA:BB is shown as "MAC:AA:BB".
        var number = con.getString(R.string.bian_hao) + list[position].nowLocalDeviceData.getNumber()
        var mac = "MAC:"+list[position].nowLocalDeviceData.getMac()
        var address = con.getString(R.string.anzhuang_dizhi) + list[position].nowLocalDeviceData.getAddress()

        holder.deviceName.setText(name)
        holder.deviceNumber.setText(number)
        holder.deviceMAC.setText(mac)
        holder.deviceAddress!!.setText(address)

        //显示或隐藏编辑菜单
        if (list[position].isShowEdit) {
            holder.llMore.visibility = View.VISIBLE
        } else {
            holder.llMore.visibility = View.GONE
        }
        // The listener is set again on each bind, so it captures this row's position. A tap flips
        // that bean's isShowEdit, and notifyDataSetChanged re-runs getView, which shows or hides
        // llMore. Each flag is separate, so several rows can have their menus open.
        holder.imgMore.setOnClickListener {
            list[position].isShowEdit = !list[position].isShowEdit
            notifyDataSetChanged()
        }
        holder.llShare.setOnClickListener {
            // Throws ClassCastException if con is some other Context.
            var activity = con as WIFIDeviceListActivity
            activity.onShareQRDevice(list[position])
        }
        holder.llRename.setOnClickListener {
            var activity = con as WIFIDeviceListActivity
            activity.onRenameDevice(list[position])
        }
        holder.llDelete.setOnClickListener {
            var activity = con as WIFIDeviceListActivity
            activity.onDeleteDevice(list[position])
        }
        return convertView
    }
    class ViewHolder {
        lateinit var   imgMore: ImageView
        lateinit var   imgIcon: ImageView
        lateinit var   llMore: LinearLayout
        lateinit var   deviceName: TextView
        lateinit var   deviceNumber: TextView
        lateinit var   deviceMAC: TextView
        lateinit var   deviceAddress: TextView
        lateinit var   llShare: LinearLayout
        lateinit var   llRename: LinearLayout
        lateinit var   llDelete: LinearLayout
    }
    /**
     * Use after changing items inside the current list in place.
     */
    fun updateList(){
        notifyDataSetChanged()
    }
    /**
     * Swaps in a new list reference, so later count and getView calls read from li.
     */
    fun updateList(li: ArrayList<DeviceInfoBean>){
        list = li
        notifyDataSetChanged()
    }
    


}
