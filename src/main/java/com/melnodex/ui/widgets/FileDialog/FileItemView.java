/*
 * Shows one FileEntry as a row with an icon, a name and a checkbox, and passes clicks and checkbox
 * changes to the FileListAdapter it is bound to. setFileItem must run before any click or check
 * reaches the view, because the handlers read fileItem and adapter. Selecting an unselected entry
 * is left to adapter.selectItem, while deselecting is done here by clearing the entry's flag and
 * then calling adapter.refresh. The mode integer decides whether files or folders may be checked.
 */
package com.melnodex.ui.widgets.FileDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.dj.R;

import java.io.File;

/**
 * 单个文件项，可以是普通文件或文件夹。
 */
public class FileItemView extends FrameLayout implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private ImageView iconView;
    private ViewGroup rootView;
    private TextView titleView;
    private CheckBox checkBox;
    private FileEntry fileItem;
    private FileListAdapter adapter;

    /**
     * Mode passed to setFileItem. 1 and 4 make files uncheckable, 2 and 5 make folders
     * uncheckable, and any other value leaves both checkable.
     */
    private int fileMode = 0;
    /**
     * False when the current mode forbids checking this entry. toggleSelection then returns
     * without doing anything.
     */
    private boolean selectable = true;

    public FileItemView(Context context) {
        super(context);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_file_item, this);
        iconView = (ImageView) findViewById(R.id.image_file_icon);
        titleView = (TextView) findViewById(R.id.text_file_title);
        rootView = (ViewGroup) findViewById(R.id.rootFileItemView);
        checkBox = (CheckBox) findViewById(R.id.checkbox_file_item_select);

        // 文件项父布局监听点击
        setOnClickListener(this);
    }

    public FileEntry getFileItem() {
        return fileItem;
    }

    /**
     * Refreshes the icon, title and selection look, then sets the checkbox's enabled state and
     * listener from the mode. Example: a folder with mode 2 gets a disabled box with no listener,
     * while the same folder with mode 1 stays checkable.
     */
    public void setFileItem(FileEntry item, FileListAdapter a, int mode) {
        fileItem = item;
        adapter = a;
        fileMode = mode;

        iconView.setImageResource(fileItem.getIconResId());
        titleView.setText(fileItem.getName());

        // updateSelectionView reattaches this as the checkbox listener, so it must run before the
        // mode branch; the disabled branches below then remove the listener again.
        updateSelectionView();

        // 部分模式下文件或文件夹不可被选择
        if (!fileItem.isDirectory() && (mode == 1 ||
                mode == 4)) {
            // 文件在此模式下不可勾选
            checkBox.setEnabled(false);
            selectable = false;
            // With no listener, a later setChecked on this box cannot reach adapter.selectItem for
            // an entry that may not be chosen.
            checkBox.setOnCheckedChangeListener(null);
        } else if (fileItem.isDirectory() && (mode == 2 ||
                mode == 5)) {
            // 文件夹在此模式下不可勾选
            checkBox.setEnabled(false);
            selectable = false;
            checkBox.setOnCheckedChangeListener(null);
        } else {
            selectable = true;
            checkBox.setEnabled(true);
            checkBox.setOnCheckedChangeListener(this);
        }
    }


    /**
     * 根据文件项的选择状态更新界面
     */
    public void updateSelectionView() {
        if (fileItem.isSelected()) {
            rootView.setBackgroundResource(R.drawable.bg_file_item_select);
        } else {
            rootView.setBackgroundResource(R.drawable.bg_file_item_normal);
        }

        // The listener is detached while the box is synced to the model, so setChecked does not
        // fire onCheckedChanged and call selectItem or refresh again.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(fileItem.isSelected());
        checkBox.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        // The whole row is the click target. A folder opens and a file toggles; changes to the
        // checkbox itself go through onCheckedChanged instead.
        if (v.getId() != R.id.checkbox_file_item_select) {
            // 目录点击打开目录，为文件时点击相当于勾选
            if (fileItem.isDirectory()) {
                openDirectory();
            } else {
                // 非目录时点击相当于勾选
                toggleSelection();
            }
        }
    }

    public void toggleSelection() {
        if (!selectable) {
            return;
        }
        // 当前项已勾选时直接取消勾选
        if (fileItem.isSelected()) {
            // isSelected is true in this branch, so this always clears the flag.
            fileItem.setSelected(!fileItem.isSelected());
            updateSelectionView();
            // 通知Adapter刷新
            adapter.refresh();
        } else {
            // 当前项未勾选时交给Adapter处理
            adapter.selectItem(fileItem);
        }
    }

    public void openDirectory() {
        // The cast needs the entry to be a File at runtime, or a ClassCastException is thrown.
        adapter.openDirectory((File) fileItem);
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking is delegated to the adapter. Unchecking clears the flag and resets the
        // background directly, because the box already shows the unchecked state.
        if (isChecked) {
            adapter.selectItem(fileItem);
        } else {
            fileItem.setSelected(false);
            rootView.setBackgroundResource(R.drawable.bg_file_item_normal);
            // 通知Adapter刷新
            adapter.refresh();
        }
    }

    public int getFileMode() {
        return fileMode;
    }
}
