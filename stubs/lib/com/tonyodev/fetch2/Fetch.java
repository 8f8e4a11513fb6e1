// Stand-in for Fetch2 (not served): downloads each request's URL to its file on the instance's own
// threads. Instances of one namespace share its downloads (kept for the life of the process) and
// all hear its events, which are delivered on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

public class Fetch {

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private interface Event {
        void send(FetchGroupListener listener, FetchGroup group);
    }

    private static final Map<String, List<Download>> DOWNLOADS = new HashMap<>();
    private static final Map<String, List<Fetch>> INSTANCES = new HashMap<>();
    private static int nextId = 1;

    private final FetchConfiguration configuration;
    private final ExecutorService executor;
    private final List<FetchGroupListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.concurrentLimit);
        synchronized (DOWNLOADS) {
            instances().add(this);
        }
    }

    private List<Download> downloads() {
        List<Download> list = DOWNLOADS.get(configuration.namespace);
        if (list == null) {
            list = new ArrayList<>();
            DOWNLOADS.put(configuration.namespace, list);
        }
        return list;
    }

    private List<Fetch> instances() {
        List<Fetch> list = INSTANCES.get(configuration.namespace);
        if (list == null) {
            list = new ArrayList<>();
            INSTANCES.put(configuration.namespace, list);
        }
        return list;
    }

    public void enqueue(List<Request> requests, Func<List<Pair<Request, Error>>> func) {
        List<Pair<Request, Error>> result = new ArrayList<>();
        for (Request request : requests) {
            Download download;
            synchronized (DOWNLOADS) {
                download = new Download(nextId++, request);
                downloads().add(download);
            }
            send(download, (l, g) -> l.onAdded(download.getGroup(), download, g));
            send(download, (l, g) -> l.onQueued(download.getGroup(), download, false, g));
            executor.execute(() -> run(download));
            result.add(new Pair<>(request, Error.NONE));
        }
        if (func != null) {
            mainHandler.post(() -> func.call(result));
        }
    }

    private void run(Download download) {
        if (download.status != Status.QUEUED) {
            return;
        }
        download.status = Status.DOWNLOADING;
        send(download, (l, g) -> l.onStarted(download.getGroup(), download, Collections.emptyList(), 1, g));
        long[] lastReport = {0};
        try {
            configuration.downloader.download(download.getUrl(), new File(download.getFile()), (done, total) -> {
                download.downloaded = done;
                download.total = total;
                long now = System.currentTimeMillis();
                if (now - lastReport[0] >= 500) {
                    lastReport[0] = now;
                    send(download, (l, g) -> l.onProgress(download.getGroup(), download, -1, 0, g));
                }
            });
            if (download.status == Status.DOWNLOADING) {
                download.status = Status.COMPLETED;
                send(download, (l, g) -> l.onProgress(download.getGroup(), download, -1, 0, g));
                send(download, (l, g) -> l.onCompleted(download.getGroup(), download, g));
            }
        } catch (Exception e) {
            download.status = Status.FAILED;
            download.error = Error.REQUEST_NOT_SUCCESSFUL;
            send(download, (l, g) -> l.onError(download.getGroup(), download, download.error, e, g));
        }
    }

    /** Takes the group's downloads off the list (their files stay); a running one is not completed. */
    public void removeGroup(int group) {
        List<Download> removed = new ArrayList<>();
        synchronized (DOWNLOADS) {
            for (Download download : new ArrayList<>(downloads())) {
                if (download.getGroup() == group) {
                    download.status = Status.REMOVED;
                    downloads().remove(download);
                    removed.add(download);
                }
            }
        }
        for (Download download : removed) {
            send(download, (l, g) -> l.onRemoved(group, download, g));
        }
    }

    public void getDownloads(Func<List<Download>> func) {
        List<Download> copy;
        synchronized (DOWNLOADS) {
            copy = new ArrayList<>(downloads());
        }
        mainHandler.post(() -> func.call(copy));
    }

    public void addListener(FetchGroupListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchGroupListener listener) {
        listeners.remove(listener);
    }

    /** Stops this instance's threads and events; the namespace's downloads stay. */
    public void close() {
        synchronized (DOWNLOADS) {
            instances().remove(this);
        }
        listeners.clear();
        executor.shutdownNow();
    }

    private void send(Download download, Event event) {
        List<Fetch> receivers;
        List<Download> groupDownloads = new ArrayList<>();
        synchronized (DOWNLOADS) {
            receivers = new ArrayList<>(instances());
            for (Download d : downloads()) {
                if (d.getGroup() == download.getGroup()) {
                    groupDownloads.add(d);
                }
            }
        }
        FetchGroup group = new FetchGroup(download.getGroup(), groupDownloads);
        for (Fetch fetch : receivers) {
            for (FetchGroupListener listener : fetch.listeners) {
                mainHandler.post(() -> event.send(listener, group));
            }
        }
    }
}
