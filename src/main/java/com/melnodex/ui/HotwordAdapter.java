/*
 * Shows a flat list of hot words two to a row, so row p holds entries 2p and 2p+1. Each word is
 * labelled with its 1-based rank and tagged with its own text, so that one shared click listener
 * can tell which word was tapped.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

/**
 * 热词搜索适配器
 *
 */
public class HotwordAdapter extends BaseListAdapter<String>
{
    private View.OnClickListener clickListener;

    static class HotwordViewHolder
    {
        TextView leftView;
        TextView rightView;
    }

    public HotwordAdapter(Activity activity)
    {
        super(activity);
    }

    public void setClickListener(View.OnClickListener l)
    {
        clickListener = l;
    }

    @Override
    public int getCount()
    {
        // Rows are pairs, so an odd count drops the last word: 5 words give 2 rows and the fifth
        // is never shown. Null data gives an empty list.
        return data != null ? data.size() / 2 : 0;
    }
    /**
     * 获取列表项目显示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HotwordViewHolder holder;
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_search_hotword, null);

            holder = new HotwordViewHolder();
            holder.leftView = (TextView) convertView
                    .findViewById(R.id.list_item_hotword_a);
            holder.rightView = (TextView) convertView
                    .findViewById(R.id.list_item_hotword_b);
            // The listener is attached only when a row view is first inflated, so setClickListener
            // must be called before the list is first drawn.
            holder.leftView.setOnClickListener(clickListener);
            holder.rightView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else
        {
            holder = (HotwordViewHolder) convertView.getTag();
        }
        // For row 1 this shows ranks 3 and 4, taken from data indices 2 and 3.
        holder.leftView.setText((position * 2 + 1) + " "
                + data.get(position * 2));
        holder.leftView.setTag(data.get(position * 2));
        holder.rightView.setText((position * 2 + 2) + " "
                + data.get(position * 2 + 1));
        holder.rightView.setTag(data.get(position * 2 + 1));
        return convertView;
    }
}
