// Stand-in for Fetch2 (not served): one block of a download; this stand-in downloads in one block.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
