// Stand-in for the pull-to-refresh library's loading-layout proxy: the label shown under the pull hint.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
