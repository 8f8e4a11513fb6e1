// Stand-in for Fetch2 (not served): what to download (url) to where (file), with its group, tag and extras.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

public class Request {
    final String url;
    final String file;
    String tag;
    int group;
    Extras extras = new Extras();

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
