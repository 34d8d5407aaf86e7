/*
 * Exercises the key-value storage layer and the identity and hashing helpers under Robolectric,
 * using the test application's context. Values written through the LocalStorage singleton are read
 * back through a freshly built SharedPreferencesRepository, which shows they are persisted per
 * namespace rather than held in one object. A legacy preferences file is migrated into namespaces
 * and left empty. A generated UUID is checked against session storage, and the digest helpers are
 * compared with the JDK's MessageDigest.
 */
package com.calletro.storage;

import static com.calletro.storage.StorageRepositoryKt.DEFAULT_NAMESPACE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calletro.hash.DigestUtils;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.session.SessionStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageAndIdentityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localStorageKeepsValuesByNamespaceAcrossInstances() {
        // The two-argument set writes into the default namespace, so the same key holds separate
        // values in the default namespace and in "ns".
        LocalStorage.INSTANCE.set("key", "plain");
        LocalStorage.INSTANCE.set("key", "spaced", "ns");
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("a", "1");
        pairs.put("b", "2");
        LocalStorage.INSTANCE.set(pairs, "ns");

        SharedPreferencesRepository another = new SharedPreferencesRepository(context);
        assertEquals("plain", another.get("key", DEFAULT_NAMESPACE));
        assertEquals("spaced", another.get("key", "ns"));
        assertEquals("2", another.get("b", "ns"));
        // "a" was written only to "ns" by the bulk set, so the default-namespace lookup must come
        // back null rather than finding it there.
        assertNull(another.get("a", DEFAULT_NAMESPACE));
    }

    @Test
    public void oldZappPreferencesMoveIntoNamespacesOnce() {
        // commit() writes synchronously, so the old entries exist before the repository
        // constructor below runs its migration.
        context.getSharedPreferences("zapp", Context.MODE_PRIVATE).edit()
                .putString("login", "{\"token\":\"abc\",\"user\":\"u\"}")
                .putString("settings", "{\"nested\":{\"x\":1}}")
                .putInt("number", 5)
                .commit();

        SharedPreferencesRepository repository = new SharedPreferencesRepository(context);
        // Each JSON-object string in the old file becomes a namespace named after its key, with
        // the object's fields as entries; a nested object is kept as its JSON text, as "settings"
        // shows.
        assertEquals("abc", repository.get("token", "login"));
        assertEquals("{\"x\":1}", repository.get("nested", "settings"));
        // The old file ends up empty, so a later repository has nothing left to migrate.
        assertTrue(context.getSharedPreferences("zapp", Context.MODE_PRIVATE).getAll().isEmpty());

        repository.set("token", "new", "login");
        // A second repository must read back "new" and not the migrated "abc", which proves the
        // migration does not run again over later writes.
        assertEquals("new", new SharedPreferencesRepository(context).get("token", "login"));
    }

    @Test
    public void uuidIsMadeStoredAndReadBack() {
        String first = UUIDUtil.getUUID();
        assertTrue(UUIDUtil.hasUUID(context));
        // getUUID() with no arguments both creates the id and stores it, so hasUUID is true and
        // session storage returns the same value.
        assertEquals(first, SessionStorage.INSTANCE.get("uuid"));

        UUIDUtil.setUUID();
        String second = UUIDUtil.getUUID(context);
        assertNotEquals(first, second);
        // Session storage returns the current id under both "uuid" and "UUID" in these assertions.
        assertEquals(second, SessionStorage.INSTANCE.get("UUID"));
    }

    @Test
    public void digestsHashEveryByteOfTheText() throws Exception {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestUtils.md5("abc"));
        String text = "caf\u00e9 \u00fcber";
        StringBuilder expected = new StringBuilder();
        // Builds the expected value by hand from the UTF-8 bytes, two uppercase hex digits per
        // byte; each accented character is two bytes in UTF-8, so all of them must be hashed for
        // the strings to match.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), DigestUtils.md5(text));
        // The inputs differ only in one accented character, so equal digests would mean that
        // character's bytes were dropped or collapsed.
        assertFalse(DigestUtils.md5("caf\u00e9").equals(DigestUtils.md5("caf\u00e8")));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", DigestUtils.sha1("abc"));
    }
}
