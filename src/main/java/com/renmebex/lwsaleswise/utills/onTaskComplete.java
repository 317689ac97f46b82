package com.renmebex.lwsaleswise.utills;

/* Called back by CsvDownloadTask and CsvShareTask when a download ends. */
public interface onTaskComplete {

    /**
     * tag is the id given to the task. CsvDownloadTask always passes "" as result, and anything
     * thrown here is only logged.
     */
    void onTaskCompleted(String result, String tag) throws Exception;
}
