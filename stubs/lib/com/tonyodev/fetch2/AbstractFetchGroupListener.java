// Stand-in for Fetch2 (not served): a FetchGroupListener whose events do nothing until overridden.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

public abstract class AbstractFetchGroupListener implements FetchGroupListener {
    @Override public void onAdded(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onQueued(int groupId, Download download, boolean waitingNetwork, FetchGroup fetchGroup) { }
    @Override public void onWaitingNetwork(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onStarted(int groupId, Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks, FetchGroup fetchGroup) { }
    @Override public void onDownloadBlockUpdated(int groupId, Download download, DownloadBlock downloadBlock, int totalBlocks, FetchGroup fetchGroup) { }
    @Override public void onProgress(int groupId, Download download, long etaInMilliSeconds, long downloadedBytesPerSecond, FetchGroup fetchGroup) { }
    @Override public void onCompleted(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onError(int groupId, Download download, Error error, Throwable throwable, FetchGroup fetchGroup) { }
    @Override public void onPaused(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onResumed(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onCancelled(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onRemoved(int groupId, Download download, FetchGroup fetchGroup) { }
    @Override public void onDeleted(int groupId, Download download, FetchGroup fetchGroup) { }
}
