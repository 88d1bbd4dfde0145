/*
 * Serializable pair of a tab title and its ListRequest, passed in arrays to
 * ItemListFragment.newInstance.
 */
package com.melnodex.ui;

import com.melnodex.data.model.ListRequest;

import java.io.Serializable;

public class SongListEntry implements Serializable {
    
	public String title;
    public ListRequest request;

    public SongListEntry(final String title, final ListRequest request) {
        this.title = title;
        this.request = request;
    }
}
