/*
 * Binds BLE search results to list rows that show each device's name, number, MAC and install
 * address, all read from the result's nowLocalDeviceData. getView inflates a row only when no
 * recycled view is passed in, caches its widgets in a ViewHolder kept in the view's tag, and
 * refills every field on each bind. Tapping a row's more icon passes that row's SearchResult to
 * onRenameDevice on the hosting activity, so con must be a BLEDeviceListActivity for the cast to
 * succeed. Callers refresh the rows with updateList() after changing the list in place, or with
 * updateList(li) to replace it.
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
import com.inuker.bluetooth.library.search.SearchResult
import com.lanreFen.BLEDeviceListActivity

/**
 * BLE设备列表适配器
 */
class BLE_DeviceAdapter(
    internal var list:ArrayList<SearchResult>,    //设备列表
    internal var con:Context                      //上下文
):BaseAdapter(){

    internal var number:Int=0
    /**
     * One field is shared by all rows. getView reassigns it on every call, so it only refers to
     * the row currently being bound.
     */
    private lateinit var holder:ViewHolder          //缓存控件，减少View查找

    /**
     * 返回item项总数
     * @return
     */
    override fun getCount():Int{
        return list.size
    }

    /**
     * 返回item项id
     * @param position
     * @return
     */
    override fun getItemId(position: Int):Long{
        // The id is the position, so a given item's id changes whenever the list is reordered or
        // replaced.
        return position.toLong()
    }

    /**
     * 返回item项
     * @param position
     * @return
     */
    override fun getItem(position: Int):Any{
        return list[position]
    }


    /**
     * 重写获取view方法
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup):View?{
        var view = convertView
        //判断view是否为空
        if(view == null){
            //解析并实例化自定义布局
            view = LayoutInflater.from(con).inflate(R.layout.item_ble_wifi_device,null)
            holder = ViewHolder()                               //新建控件缓存
            //初始化控件
            holder.imgIcon = view.findViewById(R.id.imgIcon)
            holder.deviceName = view.findViewById(R.id.tvName)
            holder.deviceNumber = view.findViewById(R.id.tvNumber)
            holder.deviceMAC = view.findViewById(R.id.tvMac)
            holder.deviceAddress = view.findViewById(R.id.tvAddress)
            holder.imgMore = view.findViewById(R.id.imgMore)
            holder.llMore = view.findViewById(R.id.llMore)
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            view.tag = holder
        }
        else{
            //存在则复用
            holder = view.tag as ViewHolder
        }
        //删除按钮状态，使其不可见
        holder.llMore.visibility = View.GONE
        //初始化图片
        holder.imgIcon.setImageResource(R.drawable.img_ble_left)
        holder.imgMore.setImageResource(R.drawable.list_icon_more)
        //将字符串替换成从功能设备数据类获取
        val name = list[position].nowLocalDeviceData.name             //设备名称
        // The localized prefix is joined straight to the number, with no separator added.
        val strNumber:String = con.getString(R.string.bian_hao) + list[position].nowLocalDeviceData.number  //设备编号
        val mac = "MAC:" + list[position].nowLocalDeviceData.mac         //设备MAC地址
        val toInstallAddress: String = con.getString(R.string.anzhuang_dizhi) + list[position].nowLocalDeviceData.address   //设备安装地址
        //赋予每一项具体的属性信息
        holder.deviceName.text = name
        holder.deviceNumber.text = strNumber
        holder.deviceMAC.text = mac
        holder.deviceAddress.text = toInstallAddress
        //为按钮添加监听事件
        holder.imgMore.setOnClickListener{
            (con as BLEDeviceListActivity).onRenameDevice(list[position])
        }
        //返回
        return view
    }

    /**
     * 刷新数组内容
     */
    fun updateList(){
        // Use this after the current list was changed in place. The list then calls getCount and
        // getView again.
        notifyDataSetChanged()
    }

    /**
     * 刷新数组内容
     * @param li
     */
    fun updateList(li:ArrayList<SearchResult>){
        // The adapter keeps the caller's list object itself, so later changes to it appear after
        // the next updateList().
        list = li
        notifyDataSetChanged()
    }

    /**
     * 自定义内部类-------类似结构体
     */
    class ViewHolder{
        lateinit var imgIcon: ImageView              //设备图标
        lateinit var deviceName: TextView            //设备名称
        lateinit var deviceNumber: TextView          //设备编号
        lateinit var deviceMAC: TextView             //设备MAC地址
        lateinit var deviceAddress: TextView         //设备位置查看
        lateinit var imgMore: ImageView              //操作按钮
        /**
         * getView hides this container on every bind.
         */
        lateinit var llMore:LinearLayout
    }
}
