/*
 * Matches download tasks by comparing each task's song id with the taskId fixed at construction.
 */
package com.melnodex.ui;

import com.melnodex.data.model.DownloadInfo2;
import com.melnodex.util.function.Predicate;

class TaskIdPredicate implements Predicate<DownloadInfo2> {
    final SongDownloadFragment owner;
    final int taskId;

    TaskIdPredicate(SongDownloadFragment owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public boolean test(DownloadInfo2 item) {
        // The ints are compared exactly, and both item and item.song must be non-null.
        return item.song.id == taskId;
    }
}
