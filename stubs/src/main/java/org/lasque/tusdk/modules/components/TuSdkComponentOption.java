// Stand-in for the option classes of TuSDK (photo-edit SDK, not served by any registry): which
// fragment class a page uses, its layout and how it saves; fragment() makes the page.
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkComponentOption<T extends TuFragment> {
    private final Class<? extends T> defaultClazz;
    private Class<?> componentClazz;
    private int rootViewLayoutId;
    private boolean saveToTemp;
    private boolean saveToAlbum;
    private boolean autoRemoveTemp;
    private int outputCompress;

    protected TuSdkComponentOption(Class<? extends T> defaultClazz) {
        this.defaultClazz = defaultClazz;
    }

    /** A subclass of the page's own fragment class. */
    public void setComponentClazz(Class<?> clazz) {
        componentClazz = clazz;
    }

    public void setRootViewLayoutId(int layoutId) {
        rootViewLayoutId = layoutId;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    public void setOutputCompress(int compress) {
        outputCompress = compress;
    }

    @SuppressWarnings("unchecked")
    public T fragment() {
        Class<?> clazz = componentClazz != null ? componentClazz : defaultClazz;
        T fragment;
        try {
            fragment = (T) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot make " + clazz.getName(), e);
        }
        fragment.setRootViewLayoutId(rootViewLayoutId);
        if (fragment instanceof TuFilterResultFragment) {
            TuFilterResultFragment page = (TuFilterResultFragment) fragment;
            page.setSaveToTemp(saveToTemp);
            page.setSaveToAlbum(saveToAlbum);
            page.setAutoRemoveTemp(autoRemoveTemp);
            page.setOutputCompress(outputCompress);
        }
        configure(fragment);
        return fragment;
    }

    /** Passes a subclass's own settings to the new page. */
    protected void configure(T fragment) {
    }
}
