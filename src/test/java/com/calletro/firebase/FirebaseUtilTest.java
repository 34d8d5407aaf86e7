/*
 * Exercises FirebaseUtil.getFirebaseProperties with remote config values read from a properties
 * file that a system property names. Callers that ask while a fetch runs are all answered by that
 * one fetch. Each success answer maps every value whose key is the requested prefix plus a number
 * to that number, and a failed fetch gives every caller the failure callback.
 */
package com.calletro.firebase;

import static org.junit.Assert.assertEquals;

import com.calletro.TestSupport;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilTest {

    private final List<String> answers = new ArrayList<>();

    private final FirebaseUtil.FirebasePropertiesListener listener = new FirebaseUtil.FirebasePropertiesListener() {
        @Override
        public void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> properties) {
            // Copying into a TreeMap sorts the keys, so the string form is stable for comparison.
            answers.add(new TreeMap<>(properties).toString());
        }

        @Override
        public void onFirebasePropertiesLoadingFailure() {
            answers.add("failed");
        }
    };

    @Before
    public void setUp() {
        // FirebaseUtil and FirebaseRemoteConfig keep static state; clearing the config, the
        // waiting callers and the singleton instance makes each test start a fresh fetch.
        TestSupport.setStatic("com.calletro.firebase.FirebaseUtil", "remoteConfig", null);
        TestSupport.setStatic("com.calletro.firebase.FirebaseUtil", "callbacks", new ArrayList<>());
        TestSupport.setStatic("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance", null);
    }

    @After
    public void tearDown() {
        // The source file property is global to the JVM, so it is removed after each test.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_FILE_PROPERTY);
    }

    @Test
    public void oneFetchAnswersEveryWaitingCallerWithTheNumberedKeys() throws Exception {
        File values = File.createTempFile("remote", ".properties");
        values.deleteOnExit();
        try (FileWriter writer = new FileWriter(values)) {
            // Traced: dim_1=genre gives genre=1 and dim_2=show gives show=2; dim_x has no number
            // and is dropped, and other_3 belongs to another prefix.
            writer.write("dim_1=genre\ndim_2=show\ndim_x=ignored\nother_3=elsewhere\n");
        }
        System.setProperty(FirebaseRemoteConfig.SOURCE_FILE_PROPERTY, values.getPath());

        FirebaseUtil.getFirebaseProperties("dim_", listener);
        FirebaseUtil.getFirebaseProperties("dim_", listener);
        // Both dim_ callers are answered by one fetch. Waiting here makes the third call run after
        // it, so other_ yields {elsewhere=3}.
        TestSupport.waitFor(() -> answers.size() == 2);
        FirebaseUtil.getFirebaseProperties("other_", listener);

        assertEquals("{genre=1, show=2}", answers.get(0));
        assertEquals(answers.get(0), answers.get(1));
        assertEquals("{elsewhere=3}", answers.get(2));
    }

    @Test
    public void failedFetchAnswersEveryWaitingCallerWithFailure() {
        // An unreadable path makes the fetch fail, and both queued listeners get the failure
        // callback.
        System.setProperty(FirebaseRemoteConfig.SOURCE_FILE_PROPERTY, "/nonexistent/remote.properties");
        FirebaseUtil.getFirebaseProperties("dim_", listener);
        FirebaseUtil.getFirebaseProperties("dim_", listener);
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("[failed, failed]", answers.toString());
    }
}
