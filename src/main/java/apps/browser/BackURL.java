/*
 * One history entry: title, URL and the view state needed to restore the page, with mNext linking
 * to the next older entry in BackList.
 */
package apps.browser;

class BackURL
{
    String          mTitle;
    String          mURL;
    int             mScrollPosition;
    int             mSelection;
    FormDataList    mFormData;

    BackURL         mNext;

    String GetURL()
    {
        return mURL;
    }

    void SetURL(String url)
    {
        mURL = url;
    }

    String GetTitle()
    {
        return mTitle;
    }

    void SetTitle(String title)
    {
        mTitle = title;
    }

    int GetScrollPosition()
    {
        return mScrollPosition;
    }

    void SetScrollPosition(int scrollPosition)
    {
        mScrollPosition = scrollPosition;
    }

    int GetSelection()
    {
        return mSelection;
    }

    void SetSelection(int selection)
    {
        mSelection = selection;
    }

    FormDataList GetFormData()
    {
        return mFormData;
    }

    void SetFormData(FormDataList formData)
    {
        mFormData = formData;
    }

    /**
     * Captures the browse view's vertical offset, selection and form fields; form data is replaced
     * only when the new snapshot has fields, so an empty capture keeps earlier saved data.
     */
    void SavePageData()
    {
        BrowserView browserView = Browser.mMe.GetBrowseWindow().GetView();
        FormDataList formData = new FormDataList();
        SetScrollPosition(browserView.GetPageYOffset());
        SetSelection(browserView.GetCurrentSelectionIndex());
        browserView.GetPage().saveFormData(formData);
        if (formData.getCount() > 0)
            mFormData = formData;
    }

    public BackURL(String url, String title)
    {
        mTitle = title;
        mURL = url;
    }

}
