/*
 * Shows a titled ListView of strings in a Dialog. The caller builds it with the choices and title,
 * sets a PeriodListener, then shows it. onCreate binds the list to the layout, and a tap hands the
 * tapped row's index and text to the listener before the dialog dismisses itself.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

/**
 * Titled list of choices; a tap reports the index and text to the listener and closes the dialog.
 */
public class AddMenuWindowDialog extends Dialog {
    private ArrayList<String> items;
    private String title;
    private PeriodListener listener;

    public interface PeriodListener {
        void refreshListener(int number, String strItem);
    }

    public AddMenuWindowDialog(Context context, int theme, ArrayList<String> items, String title) {
        super(context, theme);
        this.items = items;
        this.title = title;
    }

    public PeriodListener getListener() {
        return listener;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_menu);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ListView lvMenu = (ListView) findViewById(R.id.lvMenu);
        lvMenu.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only closes the dialog.
                if (listener != null) {
                    // The adapter is built from items in the same order, so position is also the
                    // index into items; for example, tapping the third row reports 2 and
                    // items.get(2).
                    listener.refreshListener(position, items.get(position));
                }
                dismiss();
            }
        });
    }
}
