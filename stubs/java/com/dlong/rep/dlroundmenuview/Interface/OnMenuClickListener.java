/* Stand-in for DLRoundMenuView's click listener, which no registry serves: see README. */
package com.dlong.rep.dlroundmenuview.Interface;

public interface OnMenuClickListener {
    /** -1 for the centre, 0, 1, 2, 3 for the up, right, down and left parts. */
    void OnMenuClick(int position);
}
