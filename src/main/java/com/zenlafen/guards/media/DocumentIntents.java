package com.zenlafen.guards.media;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Builds an ACTION_VIEW intent that opens a local file with the Word .docx MIME type.
 */
public class DocumentIntents {
    public static Intent createIntent(String type, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        return intent;
    }
}
