package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.view.IView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The loader presenter behind the plug-in's screens, run by the plug-in's screen base. */
@RunWith(RobolectricTestRunner.class)
public class LoaderPresenterTest {

    static final int LOADER_ID = 7;

    /** Loads on its first start, as the gifts history and grow-up record do. */
    static class CountingPresenter extends LoaderPresenter<IView> {
        int inits;

        final LoaderManager.LoaderCallbacks<Object> callbacks = new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new Loader<Object>(getContext());
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
            }
        };

        @Override
        public void initUIData() {
            inits++;
            initLoader(LOADER_ID, null, callbacks);
        }
    }

    public static class Screen extends DLActFragmentBaseForSunflowerPlan<CountingPresenter> {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPresenter(new CountingPresenter());
        }
    }

    @Test
    public void loadsOnFirstStartOnlyAndDropsItsLoadersOnDestroy() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        CountingPresenter presenter = screen.getPresenter();
        assertSame(screen, presenter.getContext());
        assertSame(screen, presenter.getView());
        assertSame(screen, screen.getProxyActivity());
        assertEquals(1, presenter.inits);
        Loader<?> first = screen.getSupportLoaderManager().getLoader(LOADER_ID);
        assertNotNull(first);
        // a restart replaces the loader under the same id
        presenter.restartLoader(LOADER_ID, null, presenter.callbacks);
        assertNotSame(first, screen.getSupportLoaderManager().getLoader(LOADER_ID));
        assertEquals(1, presenter.loaderIdSet.size());

        // coming back to the screen does not load again
        controller.pause().stop().restart().start().resume();
        assertEquals(1, presenter.inits);

        LoaderManager loaders = screen.getSupportLoaderManager();
        controller.pause().stop().destroy();
        assertTrue(presenter.loaderIdSet.isEmpty());
        assertNull(loaders.getLoader(LOADER_ID));
        // after a destroy the next start loads again
        presenter.onStart();
        assertEquals(2, presenter.inits);
    }
}
