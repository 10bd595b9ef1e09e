/*
 * Shows a full-width dialog anchored at the bottom that lists Bluetooth LE scan results and
 * reports the user's choice through a PeriodListener. onCreate inflates the layout and calls
 * initUI, which builds the adapter over listMenu and wires the row, background and confirm clicks.
 * Callers then feed devices in through addSearchDev, updateList or clearList. Each of these
 * refreshes the adapter and calls setPullLvHeight, which switches between the empty-state text and
 * the list and resizes the list to fit every row. The adapter and list view are created only in
 * initUI, so these feeding methods must run after the dialog has been created.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;
import com.smart.liangdoor.R;
import com.lanreFen.adapter.ScanBLESelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScanBLEWindowDialog extends Dialog implements View.OnClickListener {
    public ListView m_lvMenu;
    /**
     * Both the adapter and the row-click lookup read this list. updateList swaps the reference, so
     * getListMenu returns whichever list was set last.
     */
    public List<SearchResult> listMenu = new ArrayList<>();
    public ScanBLESelectAdapter adapter;
    /**
     * Must be non-null before a row or the confirm view is tapped, because both handlers call it
     * without a check.
     */
    public PeriodListener periodListener;
    public TextView tvTitle;
    public TextView tvNoFindDev;
    public Context context;
    public String strTitle;

    public static List getListMenu(ScanBLEWindowDialog dialog){
        return dialog.listMenu;
    }
    public static PeriodListener getPeriodListener(ScanBLEWindowDialog dialog){
        return dialog.periodListener;
    }

    public interface PeriodListener{
        void refreshListener(int position,String macAddress);
        void cancelListener();
    }

    public ScanBLEWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ScanBLEWindowDialog(Context context, int theme, PeriodListener listener, String title) {
        super(context,theme);
        this.context = context;
        this.periodListener = listener;
        this.strTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.aliyun.iot.demo.R.layout.window_scanble);
        // initUI later calls setCancelable(false). Because that call runs after this line, the
        // back key does not cancel the dialog.
        setCancelable(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The dialog spans the full width and sits at the bottom.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        initUI();
    }
    private void initUI() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvNoFindDev = (TextView)findViewById(com.aliyun.iot.demo.R.id.tvNoFindDev);
        adapter = new ScanBLESelectAdapter(listMenu, context);
        m_lvMenu = (ListView) findViewById(com.aliyun.iot.demo.R.id.lvMenu);
        m_lvMenu.setAdapter(adapter);
        tvNoFindDev.setVisibility(View.VISIBLE);
        m_lvMenu.setVisibility(View.GONE);
        setPullLvHeight(m_lvMenu);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes listMenu directly, so the adapter must show rows in the
                // same order as this list.
                SearchResult device = listMenu.get(position);
                periodListener.refreshListener(position,device.getAddress());
                dismiss();
            }
        });
        tvTitle.setText(this.strTitle);
        // Tapping the outer container dismisses the dialog without calling either listener method.
        findViewById(com.aliyun.iot.demo.R.id.rlParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false); //返回键不取消
        setCanceledOnTouchOutside(false); //点击边缘不取消
        findViewById(com.aliyun.iot.demo.R.id.tvConfirm).setOnClickListener(this);
    }

    /**
     * Shows the empty-state text when listMenu is empty and the list otherwise. It then sets the
     * list's height to the sum of all rows plus the dividers between them. For example, three 48px
     * rows with a 1px divider give 144 + 2 = 146px.
     */
    private void setPullLvHeight(ListView listView) {
        if(listMenu.size()>0){
            tvNoFindDev.setVisibility(View.GONE);
            m_lvMenu.setVisibility(View.VISIBLE);
        }
        else{
            tvNoFindDev.setVisibility(View.VISIBLE);
            m_lvMenu.setVisibility(View.GONE);
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listView.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Compares addresses ignoring case, so "aa:bb" and "AA:BB" count as one device. A device that
     * is already listed is dropped without refreshing the view.
     */
    public void addSearchDev(SearchResult device){
        boolean alreadyListed = false;
        for (int i=0;i<listMenu.size();i++) {
            if(listMenu.get(i).getAddress().equalsIgnoreCase(device.getAddress())){
                alreadyListed = true;
                break;
            }
        }
        if(!alreadyListed){
            listMenu.add(device);
            adapter.updateList(listMenu);
            setPullLvHeight(m_lvMenu);
        }
    }

    public void updateList(List<SearchResult> list){
        // Keeps the caller's list object itself, so later addSearchDev and clearList calls change
        // that list.
        listMenu = list;
        adapter.updateList(listMenu);
        setPullLvHeight(m_lvMenu);
    }

    public void clearList(){
        listMenu.clear();
        adapter.updateList(listMenu);
        setPullLvHeight(m_lvMenu);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.aliyun.iot.demo.R.id.tvConfirm){
            // Confirm reports a cancel rather than a selection, then closes the dialog.
            periodListener.cancelListener();
            dismiss();
        }
    }
}
