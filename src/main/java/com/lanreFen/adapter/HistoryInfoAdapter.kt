/*
 * Binds control-history records to list rows showing the device name, connection type, executed
 * action and time. getView inflates item_history_ctr only when no recycled view is given, caches
 * its four text views in a ViewHolder stored in the view's tag, and refills them on every bind.
 * The type text is colored blue when it reads exactly "BLE" and orange otherwise. The rows are
 * refreshed with updateList() or given a new list with updateList(li).
 */
package com.lanreFen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.lanreFen.data.CtrHistoryInfo

/**
 * 设备历史操作记录列表适配器
 */
class HistoryInfoAdapter(
    internal var list:ArrayList<CtrHistoryInfo>,    //历史记录列表
    internal var con:Context                      //上下文
):BaseAdapter(){

    internal var number:Int=0
    /**
     * This field is shared by all rows and reassigned in each getView call, so it is only valid
     * for the row being bound.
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
            view = LayoutInflater.from(con).inflate(R.layout.item_history_ctr,null)
            holder = ViewHolder()                               //新建控件缓存
            //初始化控件
            holder.deviceName = view.findViewById(R.id.tvName)
            holder.deviceType = view.findViewById(R.id.tvType)
            holder.deviceAction = view.findViewById(R.id.tvAction)
            // This id is taken from a different package's R class than the other three, so it must
            // still resolve to a view inside item_history_ctr.
            holder.deviceTime = view.findViewById(com.smart.liangdoor.R.id.tvTime)
            view.tag = holder
        }
        else{
            //存在则复用
            holder = view.tag as ViewHolder
        }
        //将字符串替换成从功能设备数据类获取
        val name:String = con.getString(R.string.she_bei) + list[position].strName //设备名称
        // The template turns a null strType into the text "null".
        val type = "${list[position].strType}"                        //设备类型
        // For example, strAction "1A" shows as the zhixing_dongzuo text followed by "0x1A". The
        // value is printed as given and is not converted to hex here.
        val action:String = con.getString(R.string.zhixing_dongzuo) + "0x" +list[position].strAction                  //设备执行动作
        val time = "${list[position].strTime}"                              //操作时间
        // The match is exact and case-sensitive, so "ble", "null" or any other value falls into
        // the orange branch.
        if(type == "BLE")
        {
            // Both branches set a color on every bind, so a recycled row never keeps the previous
            // row's color.
            holder.deviceType.setTextColor(con.resources.getColor(R.color.color_ble_blue))
        }
        else
        {
            holder.deviceType.setTextColor(con.resources.getColor(R.color.color_wifi_orange))
        }
        //赋予每一项具体的属性信息
        holder.deviceName.text = name
        holder.deviceType.text = type
        holder.deviceAction.text = action
        holder.deviceTime.text = time
        //返回
        return view
    }

    /**
     * 刷新数组内容
     */
    fun updateList(){
        // Use this after the current list was changed in place.
        notifyDataSetChanged()
    }

    /**
     * 刷新数组内容
     * @param li
     */
    fun updateList(li:ArrayList<CtrHistoryInfo>){
        // The caller's list object is kept as is, so later changes to it show up after
        // updateList().
        list = li
        notifyDataSetChanged()
    }

    /**
     * 自定义内部类-------类似结构体
     */
    class ViewHolder{
        lateinit var deviceName: TextView            //设备名称
        lateinit var deviceType: TextView            //设备类型
        lateinit var deviceAction: TextView          //设备执行命令KEY值
        lateinit var deviceTime: TextView         //操作时间
    }
}
