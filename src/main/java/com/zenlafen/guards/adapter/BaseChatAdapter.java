package com.zenlafen.guards.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.zenlafen.guards.tools.DebugLog;

/**
 * Base cursor adapter for chat lists.
 */
public class BaseChatAdapter extends SimpleCursorAdapter {
    protected boolean autoScroll=true;
    protected int itemCount;
    protected boolean reversed;
    protected long firstTime;
    protected long lastTime;

    public BaseChatAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    private String logTag="BaseChatAdapter";
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return super.getView(i, view, viewGroup);
    }




    /**
     * reads the time of the row after the given position
     * @param cursor
     *            the {@link Cursor} of the chat rows
     * @param position
     *            current position in the {@link SimpleCursorAdapter}
     * @return
     *            the time of the next row, or 0 for the last row
     */
    public long getNextTime(Cursor cursor,int position){
        // This local shadows the lastTime field, which stays untouched.
        long lastTime=0;
        // The last row has no successor, so 0 is returned.
        if (position==getCount()-1){
            lastTime=0;
        } else{
            // This moves the shared cursor, so callers reading the current row must reposition
            // afterwards.
            cursor.moveToPosition(position+1);
            lastTime=cursor.getLong(cursor.getColumnIndex("time"));
        }
        return lastTime;
    }
    /**
     * Maps a position to its mirror, e.g. with 10 rows position 0 gives 9 and position 9 gives 0.
     */
    public int getReversePosition(int position){
        DebugLog.logKeyValue(logTag, getCount()+" "+position+" "+(getCount()-position-1));
        return getCount()-position-1;
    }

}
