package com.teltano.loochadroid.sync;

import static org.junit.Assert.assertEquals;

import com.teltano.loochadroid.model.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A sync step: a queued content change (cmd 1) is applied locally, then synced to the server,
 * by the retry handler registered for its class, and the upload ends in state 3.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStepTest {

    static class Note {
    }

    static class NoteHandler extends BaseHandler<Object> {
        final List<String> steps = new ArrayList<String>();

        @Override
        public void updateLocal(Object entity) {
            steps.add("local");
        }

        @Override
        public void syncRemote(Object entity) {
            steps.add("remote");
        }

        @Override
        public Class getEntityClass() {
            return Note.class;
        }
    }

    @Test
    public void contentChangeRunsLocallyThenRemotely() throws Exception {
        NoteHandler handler = new NoteHandler();
        UploadManager.getInstance().registerRetryHandler(handler);
        List<Object> content = new ArrayList<Object>();
        content.add(new Note());
        Upload upload = new Upload(1, null, 2, content, 1);
        final List<Integer> results = new ArrayList<Integer>();
        UploadTask task = new UploadTask(upload, new UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int error) {
                results.add(error);
            }
        });

        task.execute();

        assertEquals(3, task.getState());
        assertEquals("[local, remote]", handler.steps.toString());
        assertEquals("[0]", results.toString());
    }
}
