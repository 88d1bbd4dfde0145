/*
 * Shows the favorites list and its row actions. loadFavorites reads FavoriteManager's list into a
 * PlaylistItemAdapter and toggles the empty view; onResume, becoming visible, the reload button
 * and a successful delete all call it. onCreate must run before onCreateView, because the view
 * binds the adapter that onCreate builds. A row tap hands the adapter's whole list to
 * PlayerManager, and the row's option button opens the context menu. onContextItemSelected
 * dispatches that menu by the same ids onCreateContextMenu adds.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.data.AppConfig;
import com.melnodex.data.model.FavoriteItem;
import com.melnodex.data.model.ListRequest;
import com.melnodex.data.manager.FavoriteManager;
import com.melnodex.download.DownloadManager2;
import com.melnodex.service.PlayerManager;
import com.melnodex.ui.action.MenuActions;
import com.melnodex.ui.base.BaseFragment;
import com.melnodex.util.AppConstants;
import com.melnodex.util.StorageUtils;
import com.melnodex.util.UmengHelper;
import com.melnodex.util.log.Logger;
import com.soldaren.dj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favorites from FavoriteManager, with play, share, delete and download actions.
 */
public class FavoriteFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Built in onCreate, before any view exists, so loadFavorites can fill it even when it runs
     * before onCreateView.
     */
    private PlaylistItemAdapter adapter;

    /**
     * Bound in onCreateView. They stay null until then, which is why loadFavorites checks
     * emptyView before using it.
     */
    private ListView listView;
    private View emptyView;
    private TextView emptyText;

    /**
     * Serializes the request into the arguments bundle under "request", the key onCreate reads.
     * The request therefore comes back when the system recreates the fragment.
     */
    public static FavoriteFragment newInstance(ListRequest request) {
        final FavoriteFragment fragment = new FavoriteFragment();
        final Bundle args = new Bundle();
        args.putSerializable("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the "request" argument that newInstance sets; request.type and subType label
        // the share, download and play tracking.
        request = (ListRequest) getArguments().getSerializable("request");
        adapter = new PlaylistItemAdapter(getActivity());
        // Clicks on views inside the rows, such as the option button, are routed to this
        // fragment's onClick.
        adapter.setClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the history layout, which supplies data_view, state_no_content and
        // tv_tips_nocontent.
        final View view = inflater.inflate(R.layout.fragment_history, container, false);

        listView = (ListView) view.findViewById(R.id.data_view);
        listView.setAdapter(adapter);
        // Without this registration neither a long press nor the option button's showContextMenu
        // would produce onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        emptyView = view.findViewById(R.id.state_no_content);
        emptyText = (TextView) view.findViewById(R.id.tv_tips_nocontent);
        // The tip text is set once per view creation. emptyView is then shown or hidden by
        // loadFavorites.
        emptyText.setText(AppConstants.TIP_FAVORITE_NONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on resume and on becoming user-visible, so changes made elsewhere appear.
        loadFavorites();
    }

    @Override
    protected void onUserVisibleChanged(boolean isUserVisible) {
        // Only a change to visible triggers a reload; hiding leaves the list as it is.
        if (isUserVisible) {
            loadFavorites();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, for example a position outside the data, makes the tap do nothing at all,
        // including tracking.
        FavoriteItem item = adapter.getItem(position);
        if (item != null) {
            // Plays the whole list starting at the tapped item, then refreshes the rows to the new
            // play state.
            List<FavoriteItem> items = adapter.getData();
            if (items != null && items.size() > 0) {
                // item.id selects the starting track within the list that was passed. With three
                // favorites and the second one tapped, playback starts at the second and the queue
                // keeps all three.
                PlayerManager.getInstance().playList(items, item.id);
                adapter.refresh();
            } else {
                Logger.debug("FavoriteFragment", "Empty list");
            }
            // Source and play tracking are recorded even when the list was empty.
            AppConfig.CUR_SRC = source;
            UmengHelper.trackPlay(item.id, source, "" + request.type,
                    "" + request.subType);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu comes from the registered ListView, directly or through a row's
        // showContextMenu. The ListView supplies an AdapterContextMenuInfo carrying the row
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item is read at menu creation to choose between the "已下载" entry and a download entry
        // showing its size.
        FavoriteItem item = adapter.getItem(info.position);
        menu.setHeaderTitle("更多操作");

        // Share (8) and delete (5) are always offered. The third entry depends on the download
        // state below.
        menu.add(Menu.NONE, 8, 0, "分享");
        menu.add(Menu.NONE, 5, 0, "删除");
        if (DownloadManager2.getInstance().isDownloaded(item.id)) {
            // Id 6 has no case in onContextItemSelected, so choosing it does nothing.
            menu.add(Menu.NONE, 6, 0, "已下载");
        } else {
            menu.add(Menu.NONE, 1, 0, "下载(" + StorageUtils.formatSize(item.size) + ")");
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to every fragment; a hidden one returns false so it
        // does not act on another's menu.
        if (!getUserVisibleHint() || !isVisible()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Rejects a position past the end, for example after a reload between opening the menu and
        // picking an entry.
        if (adapter.getCount() <= info.position) {
            return false;
        }
        FavoriteItem music = adapter.getItem(info.position);
        // Ids 5, 8 and 1 match those added in onCreateContextMenu. Any other id falls through to
        // super.
        switch (item.getItemId()) {
            case 5:
                // Reloads only when removal reports success.
                if (FavoriteManager.getInstance().remove(music.id)) {
                    loadFavorites();
                }
                break;
            case 8:
                // Share and download are labeled with this fragment's source and the request's
                // type and subType for tracking.
                MenuActions.share(music, source, "" + request.type, "" + request.subType);
                break;
            case 1:
                MenuActions.download(music, source, "" + request.type, "" + request.subType);
                break;
        }

        // The super result is returned even when an entry was handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_song_option:
                // Only option views that carry a tag open the menu; untagged ones are ignored.
                if (v.getTag() != null) {
                    v.showContextMenu();
                }
                break;
            // The reload button simply repeats the same load used on resume.
            case R.id.btn_reload:
                loadFavorites();
                break;
        }
    }


    /**
     * The adapter always gets a non-null list, so onItemClick's null check on getData guards only
     * the adapter's own state.
     */
    private void loadFavorites() {
        List<FavoriteItem> items = FavoriteManager.getInstance().getFavorites();
        // With no favorites the empty view is shown and the list emptied.
        if (items == null || items.size() == 0) {
            // emptyView is null until onCreateView has run.
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // A fresh empty list clears rows left over from an earlier load, for example after the
            // last favorite was removed.
            adapter.setData(new ArrayList<FavoriteItem>());
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setData(items);
        }
    }
}
