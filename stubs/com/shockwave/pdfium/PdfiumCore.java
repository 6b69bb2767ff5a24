// Stand-in for the PdfiumCore PDF renderer: page sizes come from the first page's MediaBox in the file; rendering leaves the bitmap as it is.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import e.g.a.a_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class PdfiumCore {
    // the lock every native call is made under
    public static final Object c = new Object();

    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    private static long nextPointer = 1;
    // document and page pointers -> {width, height} in points
    private static final HashMap<Long, int[]> sizes = new HashMap<>();
    private static final HashMap<Long, ParcelFileDescriptor> files = new HashMap<>();

    // the screen density the pages are rendered at
    public int d;

    public PdfiumCore(Context context) {
        d = context.getResources().getDisplayMetrics().densityDpi;
    }

    // opens a document
    public a_2 b(ParcelFileDescriptor fd) throws IOException {
        String text = new String(IOUtils.toByteArray(new FileInputStream(fd.getFileDescriptor())),
                StandardCharsets.ISO_8859_1);
        int[] size = {0, 0};
        Matcher m = MEDIA_BOX.matcher(text);
        if (m.find()) {
            size[0] = Math.round(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
            size[1] = Math.round(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
        }
        a_2 document = new a_2();
        synchronized (c) {
            document.a = nextPointer++;
            sizes.put(document.a, size);
            files.put(document.a, fd);
        }
        return document;
    }

    // closes a document and its pages
    public void a(a_2 document) {
        synchronized (c) {
            for (Long page : document.c.values()) {
                sizes.remove(page);
            }
            document.c.clear();
            sizes.remove(document.a);
            ParcelFileDescriptor fd = files.remove(document.a);
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // every page takes the first page's size
    public long nativeLoadPage(long docPtr, int pageIndex) {
        long page = nextPointer++;
        sizes.put(page, sizes.get(docPtr));
        return page;
    }

    public int nativeGetPageWidthPoint(long pagePtr) {
        return sizes.get(pagePtr)[0];
    }

    public int nativeGetPageHeightPoint(long pagePtr) {
        return sizes.get(pagePtr)[1];
    }

    public void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                       int drawSizeHor, int drawSizeVer, boolean renderAnnot) {
    }
}
