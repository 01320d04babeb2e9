package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;

public interface WebViewCommentView extends ListLoadingView {
}
