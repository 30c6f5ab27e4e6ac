/*
 * Bounded browsing history kept as a singly linked list of BackURL nodes, newest at the head.
 * mCurrentBackURL marks the page shown; nodes before it are forward pages, nodes after it older
 * ones. AddURL discards forward pages, trims the tail to mSize and pushes the new page as current,
 * while GoBack walks the links by a signed offset and hands the target to the Browser. The menu
 * builders label entries with the same offsets.
 */
package apps.browser;

import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.StringUtils;

class BackList
{
    static final boolean DEBUG_BACKLIST = false;

    BackURL         mBackList;
    BackURL         mCurrentBackURL;
    int             mCount;
    int             mSize;

    boolean         IsEmpty()
    {
        return mBackList == null;
    }

    private final BackURL URLAt(int index)
    {
        if (index >= mCount)
            return null;
        BackURL bu = mBackList;

        for (int i = 0; i < index; i++)
            bu = bu.mNext;
        return bu;
    }

//
// Append the new URL to the list, trimming the front if necessary to keep
// the length below mSize
//
    void AddURL(String url, String title)
    {
        // Dropping forward pages first makes the current page the head, so the new node lands
        // right before it. Size 3 with [C,B,A] and C current: adding D removes A, then gives
        // [D,C,B].
        RemoveFronts();
        if (mCount >= mSize) {
            Remove(mCount-1);
        }
        Add(new BackURL(url, title));
    }

    void Add(BackURL url)
    {
        url.mNext = mBackList;
        mBackList = url;
        mCurrentBackURL = url;
        mCount++;
        PrintStatus();
    }

//
// Enumerate items in the list, building URLItems for the menu
//
    void FillMenu(Menu menu)
    {
        Browser me = Browser.mMe;
        BackURL url = mBackList;
        int currentPage = GetCurrentPageIndex();
        String str;
        MenuItem item;
        int page = 0;

        while (url != null) {
            str = url.GetTitle();
            if (str == null || str.length() == 0) str = url.GetURL();
            
            // Data is the offset from the current page: negative for newer pages, 0 for the
            // current one (checked and disabled), positive for older, the same sign GoBack uses.
            item = menu.addItem(str, 11, page-currentPage, null, me);
            if (page == currentPage) {
                item.check();
                item.disable();
            }
            url = url.mNext;
            page++;
        }
        menu.setValue(currentPage);
    }


    void FillSubMenu(Menu menu, int itemCount, int currentPageIndex)
    {
        Browser me = Browser.mMe;
        BackURL url = mBackList;
        int currentIndex = GetCurrentPageIndex();
        int firstMenuIndex = currentIndex;
        String str;
        MenuItem item;
        int page = 0;

        // The window starts currentPageIndex entries before the current page, clamped at the head,
        // and currentPageIndex becomes the current page's row inside it. With current at 5,
        // currentPageIndex 2 and itemCount 4, pages 3 to 6 are shown with data -2 to 1.
        firstMenuIndex -= currentPageIndex;
        if (firstMenuIndex < 0)
            firstMenuIndex = 0;

        currentPageIndex = currentIndex-firstMenuIndex;


        while (firstMenuIndex-- > 0)
            url = url.mNext;

        while (url != null && itemCount-- > 0) {
            str = url.GetTitle();
            if (StringUtils.isEmpty(str)) str = url.GetURL();
            
            item = menu.addItem(str, 11, page-currentPageIndex, null, me);
            if (page == currentPageIndex) {
                item.mark();
                item.disable();
            }
            url = url.mNext;
            page++;
        }
    }


    /**
     * Distance from the head; a null or unlisted current yields the list length.
     */
    int GetCurrentPageIndex()
    {
        BackURL current = mCurrentBackURL;
        int index = 0;

        BackURL url = mBackList;
        while (url != null && url != current) {
            index++;
            url = url.mNext;
        }
        return index;
    }

    int GetPageIndex(BackURL bu)
    {
        BackURL current = bu;
        int index = 0;

        BackURL url = mBackList;
        while (url != null && url != current) {
            index++;
            url = url.mNext;
        }
        return index;
    }

    BackURL GetCurrentURL()
    {
        return mCurrentBackURL;
    }

    void SetCurrentURL(BackURL bu)
    {
        mCurrentBackURL = bu;
        PrintStatus();
    }

    boolean GoBack(int offset)
    {
        if (offset != 0) {
            if (mCurrentBackURL == null)
                return false;

            BackURL url = null;
            boolean goingBackward = true;

            // Positive offsets step toward older pages, starting after the pending page if one is
            // loading, and stop at the tail, so an offset of 3 with only two older pages lands on
            // the oldest.
            if (offset > 0) {
                if (Browser.mMe.mPendingBackURL != null)
                    url = Browser.mMe.mPendingBackURL.mNext;
                else
                    url = mCurrentBackURL.mNext;
                if (url != null) {
                    while (--offset > 0) {
                        if (url.mNext == null)
                            break;
                        url = url.mNext;
                    }
                }
            }
            else {
                if (Browser.mMe.mPendingBackURL != null)
                    url = Browser.mMe.mPendingBackURL;
                else
                    url = mCurrentBackURL;
                // Negative offsets count toward the head from the index of the pending or current
                // page; if that index is below 0, url stays on the starting page.
                int index = GetPageIndex(url) + offset;
                if (index >= 0) {
                    url = mBackList;
                    while (index-- > 0) {
                        if (url.mNext == null)
                            break;
                        url = url.mNext;
                    }
                }
                goingBackward = false;
            }
            if (url != null) {
                // The scroll position, selection and form data of the page being left are saved
                // only when the network reports state 10.
                if (Browser.mMe.GetNetwork().GetState() == 10)
                    mCurrentBackURL.SavePageData();
                if (goingBackward)
                    Browser.mMe.GoBack(url);
                else
                    Browser.mMe.GoForward(url);
                return true;
            }
        }
        return false;
    }

    void Remove(int index)
    {
        // Out-of-range indexes are ignored; the current marker is never moved here.
        if (index >= mCount)
            return;
        if (index == 0) {
            mBackList = mBackList.mNext;
            mCount--;
            return;
        }
        BackURL after = mBackList;
        BackURL before = after;

        for (int i = 0; i < index; i++) {
            before = after;
            after = after.mNext;
        }
        before.mNext = after.mNext;
        mCount--;
    }

    void RemoveFronts()
    {
        int count = 0;
        BackURL url = mBackList;
        // A current node that is missing from the list resets current to the head; a null current
        // walks off the end and drops the whole list.
        while (url != mCurrentBackURL) {
            if (url == null) {
                mCurrentBackURL = mBackList;
                return;
            }
            url = url.mNext;
            count++;
        }
        if (url != mBackList) {
            mBackList = url;
            mCount -= count;
        }
    }

    void RemoveAll()
    {
        mBackList = null;
        mCurrentBackURL = null;
        mCount = 0;
    }

    void PrintStatus()
    {
    }

    public BackList(int size)
    {
        mSize = size;
    }

}
