// Stand-in for Fetch2 (not served): the states a download goes through.
package com.tonyodev.fetch2;

public enum Status { QUEUED, DOWNLOADING, COMPLETED, FAILED, REMOVED }
