// Stand-in for rockerhieu emojicon's (obfuscated) emoji panel fragment: a grid of emoji and a backspace cell that call the listener, plus the insert/backspace helpers.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class h extends Fragment {
    private final d listener;

    public h(d listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String> cells = new ArrayList<String>();
        for (int c = 0x1F600; c < 0x1F614; c++) cells.add(new String(Character.toChars(c)));
        cells.add("\u232B");
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, cells));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < cells.size() - 1) {
                    listener.a(new Emojicon(cells.get(position)));
                } else {
                    listener.b();
                }
            }
        });
        return grid;
    }

    public static void a(EditText editText, Emojicon emojicon) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    public static void a(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
