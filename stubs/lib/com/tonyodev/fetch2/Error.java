// Stand-in for Fetch2 (not served): why a download failed.
package com.tonyodev.fetch2;

public enum Error { NONE, REQUEST_NOT_SUCCESSFUL }
