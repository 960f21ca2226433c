// Stand-in for vudroid's PdfViewer (a PDF renderer), written for this build: a plain stand-in that
// shows the document's file name instead of its pages.
package org.vudroid.pdfdroid;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import com.poqop.document.DecodeServiceBase;

public class PdfViewer extends TextView {
    public PdfViewer(Context context, Uri uri, DecodeServiceBase decodeService) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(uri.getLastPathSegment());
    }
}
