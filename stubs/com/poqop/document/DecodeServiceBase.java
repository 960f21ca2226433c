// Stand-in for vudroid's DecodeServiceBase (a page decode service), written for this build: a
// plain stand-in that holds its codec context and renders nothing.
package com.poqop.document;

import org.vudroid.pdfdroid.codec.PdfContext;

public class DecodeServiceBase {
    private PdfContext mContext;

    public DecodeServiceBase(PdfContext context) {
        mContext = context;
    }

    public void recycle() {
        mContext = null;
    }
}
