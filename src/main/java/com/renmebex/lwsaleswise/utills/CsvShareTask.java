package com.renmebex.lwsaleswise.utills;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * CsvDownloadTask for the share button: the downloaded file is handed to a share chooser instead of a
 * viewer.
 */
public class CsvShareTask extends CsvDownloadTask {

    public CsvShareTask(Context context, onTaskComplete listener, HashMap<String, String> postdata, String id) {
        super(context, listener, postdata, id);
    }

    @Override
    protected Intent fileIntent(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/csv");
        // The file goes as EXTRA_STREAM, so share targets receive it as an attachment.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(share, "Share invoices");
    }
}
