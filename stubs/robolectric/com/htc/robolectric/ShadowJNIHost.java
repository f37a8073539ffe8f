/*
 * Holds one open document's page sizes, texts and outline in mDoc, plus a view position, zoom and
 * search state that the synchronized methods share. OpenPDFDocument copies everything it needs out
 * of PDFBox into a Document before the file is closed, and until a document is open most calls do
 * nothing or return 0, false or null. The current page is not stored but found from mY by summing
 * zoomed page heights, and each move goes through moveTo, which clamps the position with the view
 * size that WindowSizeChanged last gave. A search checks one page per searchStep: Search or menu
 * command 113 runs a step, WaitSearchResult each further one, and onSearchingFinished reports the
 * end.
 */
package com.htc.robolectric;

import com.htc.pdfreader.JNIHost;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine libpdfreader (a renderer, not rebuilt here): a Robolectric shadow
 * of JNIHost that replaces its static block and native methods. It reads the document with Apache
 * PDFBox, lays the pages out top to bottom at the zoom ratio (one point is one pixel at 100%),
 * keeps the view position over them, searches the pages' text and calls JNIHost's callbacks as
 * the engine does. It draws no pixels. Members nothing calls keep Robolectric's defaults.
 */
@Implements(JNIHost.class)
public class ShadowJNIHost {
    public static final int ENGINE_VERSION = 100;
    public static final int MAX_PASSWORD_ATTEMPTS = 3;

    @RealObject
    private JNIHost mHost;

    private Document mDoc = null;
    private int mZoom = 100;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mX = 0;
    private float mY = 0;
    private int mDragX = 0;
    private int mDragY = 0;

    private String mNeedle = null;
    private boolean mMatchCase = false;
    private boolean mWholeWord = false;
    private boolean mBackwards = false;
    private boolean mSearching = false;
    private int mFound = 0;
    private int mSearchPage = 0;
    private int mSearchFrom = 0;
    private int mHitPage = -1;
    private int mHitAt = 0;

    /**
     * Robolectric runs this in place of JNIHost's own static initializer, so nothing else that
     * initializer does happens under this shadow; only mAutoBgRendering is set.
     */
    @Implementation
    protected static void __staticInitializer__() {
        JNIHost.mAutoBgRendering = true;
    }

    @Implementation
    public int OpenPDFDocument(String path) {
        File file = new File(path);
        PDDocument pdf = null;
        try {
            try {
                pdf = Loader.loadPDF(file);
            } catch (InvalidPasswordException locked) {
                for (int attempt = 1; pdf == null; attempt++) {
                    // The password callbacks block this thread until the user answers.
                    if (mHost.showPasswordDialog() == 202)
                        return JNIHost.OPEN_ERROR_PARSE_SECURITYHANDLER;
                    try {
                        pdf = Loader.loadPDF(file, mHost.getPassword());
                    } catch (InvalidPasswordException wrong) {
                        mHost.showPasswordError(attempt, MAX_PASSWORD_ATTEMPTS);
                        if (attempt >= MAX_PASSWORD_ATTEMPTS)
                            return JNIHost.OPEN_ERROR_PARSE_SECURITYHANDLER;
                    }
                }
            }
            Document doc = new Document(pdf);
            synchronized (this) {
                mDoc = doc;
                mZoom = 100;
                mX = 0;
                mY = 0;
                mNeedle = null;
                mSearching = false;
                mHitPage = -1;
            }
            return JNIHost.OPEN_SUCCESS;
        } catch (IOException e) {
            return JNIHost.OPEN_ERROR_UNKNOWN;
        } finally {
            try {
                if (pdf != null)
                    pdf.close();
            } catch (IOException e) {
            }
        }
    }

    @Implementation
    public synchronized void OnShutdown() {
        mDoc = null;
        mSearching = false;
    }

    @Implementation
    public synchronized int GetTotalPageNumber() {
        return (mDoc == null) ? 0 : mDoc.mHeights.length;
    }

    @Implementation
    public synchronized int GetCurrentPageNumber() {
        return (mDoc == null) ? 0 : currentIndex() + 1;
    }

    @Implementation
    public synchronized boolean GotoPage(int page, int z) {
        gotoIndex(page - 1);
        return mDoc != null;
    }

    @Implementation
    public synchronized boolean WindowSizeChanged(int w, int h, int format) {
        mWidth = w;
        mHeight = h;
        moveTo(mX, mY);
        rendered();
        return true;
    }

    @Implementation
    public synchronized void MenuCommand(int command, int wParam) {
        if (mDoc == null)
            return;
        switch (command) {
        case 123: gotoIndex(currentIndex() + 1); break;
        case 124: gotoIndex(currentIndex() - 1); break;
        case 125: gotoIndex(0); break;
        case 126: gotoIndex(mDoc.mHeights.length - 1); break;
        case 109: zoomTo(fitScreen()); break;
        case 110: zoomTo(fitWidth()); break;
        // single page, continuous and reflow change how pages are drawn, not where they lie
        case 117: case 118: case 119: rendered(); break;
        case 113:
            if (mNeedle != null) {
                mSearching = true;
                searchStep();
            }
            break;
        case 132:
            mHost.showPropertyDialog(mDoc.mAuthor, mDoc.mTitle, mDoc.mSubject, mDoc.mKeywords, mDoc.mModDate);
            break;
        case 135: mSearching = false; break;
        default: break;
        }
    }

    @Implementation
    public synchronized int GetZoomRatio() {
        return mZoom;
    }

    @Implementation
    public synchronized void ZoomTo(int ratio) {
        zoomTo(ratio);
    }

    @Implementation
    public synchronized int GetFitScreenRatio() {
        return fitScreen();
    }

    /**
     * Zoomed in beyond fit screen goes back to it, otherwise to twice fit screen; the document
     * point under the tap stays under it.
     */
    @Implementation
    public synchronized void DoubleTapZoom(int x, int y) {
        if (mDoc == null)
            return;
        int fit = fitScreen();
        int ratio = (mZoom > fit) ? fit : Math.min(300, 2 * fit);
        float scale = (float) ratio / mZoom;
        mZoom = ratio;
        moveTo((mX + x) * scale - x, (mY + y) * scale - y);
        rendered();
    }

    @Implementation
    public synchronized void NavigateUp(int s) {
        moveTo(mX, mY - mHeight / 2);
        rendered();
    }

    @Implementation
    public synchronized void NavigateDown(int s) {
        moveTo(mX, mY + mHeight / 2);
        rendered();
    }

    @Implementation
    public synchronized void NavigateLeft(int s) {
        moveTo(mX - mWidth / 2, mY);
        rendered();
    }

    @Implementation
    public synchronized void NavigateRight(int s) {
        moveTo(mX + mWidth / 2, mY);
        rendered();
    }

    /**
     * Bit 0x02 says the view moved horizontally, bit 0x01 vertically.
     */
    @Implementation
    public synchronized int ScrollBy(int dx, int dy, int type) {
        float x = mX;
        float y = mY;
        moveTo(mX + dx, mY + dy);
        rendered();
        return ((x != mX) ? 0x02 : 0) | ((y != mY) ? 0x01 : 0);
    }

    // The reader passes (x, y, type) to MouseDown and MouseUp.
    @Implementation
    public synchronized void MouseDown(int x, int y, int type) {
        mDragX = x;
        mDragY = y;
    }

    @Implementation
    public synchronized void MouseMoved(int x, int y, int type) {
        moveTo(mX + mDragX - x, mY + mDragY - y);
        mDragX = x;
        mDragY = y;
        rendered();
    }

    @Implementation
    public synchronized void MouseUp(int x, int y, int type) {
        MouseMoved(x, y, type);
    }

    /**
     * Starts at the current page; the same text in the other direction starts next to the last
     * hit when it lies there, so that it finds the neighbouring occurrence.
     */
    @Implementation
    public synchronized void Search(String needle, boolean matchCase, boolean wholeWord, boolean backwards) {
        if (mDoc == null)
            return;
        boolean fromHit = needle.equals(mNeedle) && backwards != mBackwards && mHitPage == currentIndex();
        mNeedle = needle;
        mMatchCase = matchCase;
        mWholeWord = wholeWord;
        mBackwards = backwards;
        mFound = 0;
        mSearchPage = currentIndex();
        if (fromHit)
            mSearchFrom = backwards ? mHitAt : mHitAt + 1;
        else
            mSearchFrom = backwards ? mDoc.mTexts[mSearchPage].length() : 0;
        mSearching = true;
        searchStep();
    }

    /**
     * Each call searches one more page; true while the search goes on.
     */
    @Implementation
    public synchronized boolean WaitSearchResult() {
        if (mSearching)
            searchStep();
        return mSearching;
    }

    @Implementation
    public synchronized boolean GetMissingFont() {
        return mDoc != null && mDoc.mMissingFont;
    }

    @Implementation
    public int GetEngineVersion() {
        return ENGINE_VERSION;
    }

    @Implementation
    public synchronized int[] GetBookmarkItems(int item) {
        if (mDoc == null)
            return null;
        List<Integer> children = mDoc.mChildren.get(item);
        int[] ids = new int[children.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = children.get(i);
        return ids;
    }

    @Implementation
    public synchronized String[] GetBookmarkItemsText(int item) {
        if (mDoc == null)
            return null;
        List<Integer> children = mDoc.mChildren.get(item);
        String[] texts = new String[children.size()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = mDoc.mOutlineTitles.get(children.get(i));
        return texts;
    }

    @Implementation
    public synchronized void ExecuteBookmarkItem(long item) {
        if (mDoc != null && item > 0 && item < mDoc.mOutlinePages.size())
            gotoIndex(mDoc.mOutlinePages.get((int) item));
    }

    private void searchStep() {
        String text = mDoc.mTexts[mSearchPage];
        String needle = mNeedle;
        if (!mMatchCase) {
            text = text.toLowerCase();
            needle = needle.toLowerCase();
        }
        int hit = mBackwards ? text.lastIndexOf(needle, mSearchFrom - 1) : text.indexOf(needle, mSearchFrom);
        while (hit >= 0 && mWholeWord && !wholeWordAt(text, hit, needle.length()))
            hit = mBackwards ? text.lastIndexOf(needle, hit - 1) : text.indexOf(needle, hit + 1);

        if (hit >= 0) {
            mSearching = false;
            mFound++;
            mHitPage = mSearchPage;
            mHitAt = hit;
            mSearchFrom = mBackwards ? hit : hit + 1;
            gotoIndex(mSearchPage);
            mHost.onSearchingFinished(true, mFound, mSearchPage + 1);
        } else if (mBackwards ? mSearchPage > 0 : mSearchPage + 1 < mDoc.mTexts.length) {
            mSearchPage += mBackwards ? -1 : 1;
            mSearchFrom = mBackwards ? mDoc.mTexts[mSearchPage].length() : 0;
        } else {
            mSearching = false;
            mHost.onSearchingFinished(false, mFound, mSearchPage + 1);
        }
    }

    private static boolean wholeWordAt(String text, int at, int length) {
        return (at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1)))
                && (at + length == text.length() || !Character.isLetterOrDigit(text.charAt(at + length)));
    }

    /**
     * The reader updates its page control when the engine reports a finished render.
     */
    private void rendered() {
        if (mDoc != null)
            mHost.cancelTimer();
    }

    private float top(int page) {
        float top = 0;
        for (int i = 0; i < page; i++)
            top += mDoc.mHeights[i] * mZoom / 100f;
        return top;
    }

    private int currentIndex() {
        int page = 0;
        while (page + 1 < mDoc.mHeights.length && top(page + 1) <= mY + 0.5f)
            page++;
        return page;
    }

    private void gotoIndex(int page) {
        if (mDoc == null)
            return;
        moveTo(mX, top(Math.max(0, Math.min(page, mDoc.mHeights.length - 1))));
        rendered();
    }

    /**
     * The view may go down until the last page's top reaches the view's top, or until the end of
     * the document reaches the view's bottom.
     */
    private void moveTo(float x, float y) {
        if (mDoc == null)
            return;
        int pages = mDoc.mHeights.length;
        float widest = 0;
        for (float width : mDoc.mWidths)
            widest = Math.max(widest, width * mZoom / 100f);
        mX = Math.max(0, Math.min(x, widest - mWidth));
        mY = Math.max(0, Math.min(y, Math.max(top(pages - 1), top(pages) - mHeight)));
    }

    private void zoomTo(int ratio) {
        if (mDoc == null || ratio <= 0)
            return;
        float scale = (float) ratio / mZoom;
        mZoom = ratio;
        moveTo(mX * scale, mY * scale);
        rendered();
    }

    private int fitWidth() {
        if (mDoc == null || mWidth <= 0)
            return mZoom;
        return (int) (mWidth * 100 / mDoc.mWidths[currentIndex()]);
    }

    private int fitScreen() {
        if (mDoc == null || mHeight <= 0)
            return fitWidth();
        return Math.min(fitWidth(), (int) (mHeight * 100 / mDoc.mHeights[currentIndex()]));
    }

    /**
     * What the engine keeps of an open document: page sizes in points, page texts, whether a
     * font is not embedded, the document information and the outline (item 0 is the root).
     */
    private static final class Document {
        final float[] mWidths;
        final float[] mHeights;
        final String[] mTexts;
        final boolean mMissingFont;
        final String mAuthor;
        final String mTitle;
        final String mSubject;
        final String mKeywords;
        final String mModDate;
        final List<List<Integer>> mChildren = new ArrayList<List<Integer>>();
        final List<String> mOutlineTitles = new ArrayList<String>();
        final List<Integer> mOutlinePages = new ArrayList<Integer>();

        Document(PDDocument pdf) throws IOException {
            int pages = pdf.getNumberOfPages();
            mWidths = new float[pages];
            mHeights = new float[pages];
            mTexts = new String[pages];
            boolean missingFont = false;
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < pages; i++) {
                PDPage page = pdf.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                mWidths[i] = turned ? box.getHeight() : box.getWidth();
                mHeights[i] = turned ? box.getWidth() : box.getHeight();
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                mTexts[i] = stripper.getText(pdf);
                PDResources resources = page.getResources();
                if (resources != null) {
                    for (COSName name : resources.getFontNames()) {
                        if (resources.getFont(name) != null && !resources.getFont(name).isEmbedded())
                            missingFont = true;
                    }
                }
            }
            mMissingFont = missingFont;

            PDDocumentInformation info = pdf.getDocumentInformation();
            mAuthor = info.getAuthor();
            mTitle = info.getTitle();
            mSubject = info.getSubject();
            mKeywords = info.getKeywords();
            mModDate = info.getCOSObject().getString(COSName.MOD_DATE);

            mOutlineTitles.add(null);
            mOutlinePages.add(0);
            mChildren.add(new ArrayList<Integer>());
            if (pdf.getDocumentCatalog().getDocumentOutline() != null)
                addOutline(pdf, pdf.getDocumentCatalog().getDocumentOutline(), 0);
        }

        private void addOutline(PDDocument pdf, PDOutlineNode node, int id) throws IOException {
            for (PDOutlineItem item : node.children()) {
                int child = mOutlineTitles.size();
                PDPage page = item.findDestinationPage(pdf);
                mOutlineTitles.add(item.getTitle());
                mOutlinePages.add(page == null ? 0 : Math.max(0, pdf.getPages().indexOf(page)));
                mChildren.add(new ArrayList<Integer>());
                mChildren.get(id).add(child);
                addOutline(pdf, item, child);
            }
        }
    }
}
