package com.cms.base.widget.swipelistview;

/**
 * Callback class to intercept touch events and actions that happen in a
 * SwipeListView.
 *
 */
public interface SwipeListViewListener {
    /**
     * Called when open animation finishes
     *
     * @param position         Position of the item in the adapter
     * @param toRight          If should be opened toward the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position         Position of the item in the adapter
     * @param fromRight        If open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the user clicks on the front view
     *
     * @param position Position of the item in the adapter
     */
    void onClickFrontView(int position);

    /**
     * Called when the user clicks on the back view
     *
     * @param position Position of the item in the adapter
     */
    void onClickBackView(int position);

    /**
     * Called when open animation starts
     *
     * @param position         Position of the item in the adapter
     * @param action           Current action
     * @param right            If should be opened toward the right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation starts
     *
     * @param position         Position of the item in the adapter
     * @param right            If should be closed from the right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when the user choice some item to dismiss
     *
     * @param reverseSortedPositions All dismissed positions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the listView is chaning, for example if the user scroll the
     * list or if the user open a row
     */
    void onListChanged();

    /**
     * Called while you move the view
     *
     * @param position Position of the item in the adapter
     * @param x        Current translation in the X axis
     */
    void onMove(int position, float x);

    /**
     * Get how many spaces should the view open by default
     *
     * @param position               Position of the item in the adapter
     * @return Number of spaces
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when user is cleaning choice list
     */
    void onChoiceStarted();

    /**
     * Called when user is ending cleaning choice list
     */
    void onChoiceEnded();

    /**
     * Called when user has changed choice list
     *
     * @param position in which user changed choice status
     * @param selected if this choice is selected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when user is on first list item
     */
    void onFirstListItem();

    /**
     * Called when user is on last list item
     */
    void onLastListItem();
}
