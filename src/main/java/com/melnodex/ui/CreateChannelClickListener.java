/*
 * Opens a fixed link in an ACTION_VIEW activity when the create-channel label that
 * CategoryListFragment.setupViews wires up is tapped.
 */
package com.melnodex.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melnodex.dj.RootActivity;
import com.soldaren.dj.R;

/**
 *
 * 创建自定义歌单 点击处理
 */
 class CreateChannelClickListener implements android.view.View.OnClickListener{
    final CategoryListFragment fragment ;
     CreateChannelClickListener(CategoryListFragment fragment){
         this.fragment = fragment;
     }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only tv_create_channel is handled; a click from any other view falls through the switch
        // and does nothing.
        switch (id) {
            case R.id.tv_create_channel:
                Uri uri =
                        Uri.parse("http://ugc.example/upload/create_channel.php");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                RootActivity.getInstance().startActivity(i);
                break;
        }
    }
}
