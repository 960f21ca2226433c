// Stand-in for vudroid's PdfContext (a PDF decoder), written for this build: a plain stand-in that
// decodes nothing.
package org.vudroid.pdfdroid.codec;

public class PdfContext {
}
