package com.zenlafen.guards.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlafen.guards.R;

import java.util.List;

/**
 * This dialog is like ListView.
 * Use it when you want to list many menu items.
 */
public class ListDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private List<String> items;
    private ItemSelectListener itemListener;
    private IndexSelectListener indexListener;
    private LinearLayout listLayout;

    public ListDialog(Context context, List<String> items, ItemSelectListener itemListener) {
        super(context, R.style.baseDialog_style_box);
        this.itemListener = itemListener;
        this.items = items;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_box_deal);
        initViews();
    }

    /**
     * Initializes views.
     */
    private void initViews() {
        listLayout = (LinearLayout) findViewById(R.id.ll_dialog_box);
        // Every item but the last gets a separator; a single item keeps its separator.
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1 && i != 0) {
                addItemView(i, true);
            } else {
                addItemView(i, false);
            }
        }
    }

    /**
     * When an item was clicked, handle the action.
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        //callback
        if (v.getId() >= 0 && v.getId() < items.size()) {
            // Button ids are the zero-based item indexes, so id 0 reaches listeners as item 1;
            // other ids are ignored.
            handleSelection(v.getId() + 1);
        }
        // Any click closes the dialog, whether or not an item was matched.
        dismiss();
    }

    /**
     * Adds a view representing an item in the list to the linear layout.
     * @param index The index of the item in the list.
     * @param lastItem Is the last item.
     */
    private void addItemView(int index, boolean lastItem) {
        View view = View.inflate(context, R.layout.item_dialog_box, null);
        Button itemButton = (Button) view.findViewById(R.id.btn_dialog_box_deal_item);
        // The id doubles as the item index read back in onClick.
        itemButton.setId(index);
        itemButton.setOnClickListener(this);
        itemButton.setText(items.get(index));
        View separatorView = view.findViewById(R.id.view_dialog_box_deal);
        if (lastItem) {
            separatorView.setVisibility(View.GONE);
        }
        listLayout.addView(view);
    }

    /**
     * When a selection was made in the list dialog, dispatch the message to all listeners.
     * @param whichItem The selected item in the dialog.
     */
    private void handleSelection(int whichItem) {
        if (indexListener != null) {
            indexListener.onIndexSelected(whichItem);
        }
        if (itemListener != null) {
            // Converts the one-based index back, so item 1 yields items[0].
            itemListener.onItemSelected(items.get(whichItem - 1));
        }
    }
}
