package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.CursorView;

/**
 * DATA数据到View层的输送管道
 * @param <DATA>
 *            到View层的数据类型
 */
public interface DataSink<DATA> extends CursorView<DATA> {
}
