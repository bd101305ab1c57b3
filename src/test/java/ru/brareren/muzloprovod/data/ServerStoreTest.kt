/*
 * Checks ServerStore on the database: profiles are saved, listed, selected and removed, and
 * passwords are stored encrypted with CredentialCipher. It also checks that profiles kept in the
 * older SharedPreferences format are moved into the database on first load. Every table is cleared
 * before each test.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun clear() = runBlocking(Dispatchers.IO) {
        AppDatabase.get(context).clearAllTables()
    }

    @Test
    fun profilesAreSavedSelectedListedAndRemoved() = runBlocking(Dispatchers.IO) {
        val store = ServerStore(context)
        val navidrome = ServerProfile("n", "Дом", "http://127.0.0.1:4533", "me", "секрет")
        val local = ServerProfile("l", "Папка", "content://tree/music", "", "", SourceType.Local)
        // The first save selects its profile; save returns the whole list, here navidrome then
        // local.
        store.save(navidrome)
        // With select = false the profile is added while the selection stays on n.
        assertEquals(listOf(navidrome, local), store.save(local, select = false))
        assertEquals("n", store.selectedId())

        // The row holds the password only in encrypted form.
        val row = AppDatabase.get(context).servers().all().first { it.id == "n" }
        assertFalse(row.encryptedPassword.contains("секрет"))
        // Decrypting the stored text gives the password back.
        assertEquals("секрет", CredentialCipher(context).decrypt(row.encryptedPassword))

        store.select("l")
        assertEquals(listOf(navidrome), store.remove("l"))
        // Removing the selected profile moves the selection to the first one left.
        assertEquals("n", store.selectedId())
        // A new ServerStore reads the same list from the database.
        assertEquals(listOf(navidrome), ServerStore(context).load())

        // A profile saved with a blank id gets a fresh one, and the selection is that id.
        val saved = store.save(ServerProfile("", "Новый", "http://127.0.0.1:4534", "me", "p")).single { it.name == "Новый" }
        assertEquals(saved.id, store.selectedId())
    }

    @Test
    fun legacyProfilesAreImportedOnce() = runBlocking(Dispatchers.IO) {
        val legacy = JSONArray().put(
            JSONObject().put("id", "old").put("name", "Старый").put("baseUrl", "http://127.0.0.1:1")
                .put("username", "u").put("password", "p"),
        )
        val preferences = context.getSharedPreferences("servers", Context.MODE_PRIVATE)
        // The old format kept the whole profile list as one encrypted JSON string under profiles
        // in the servers preferences.
        preferences.edit().putString("profiles", CredentialCipher(context).encrypt(legacy.toString())).commit()

        val store = ServerStore(context)
        assertEquals(listOf(ServerProfile("old", "Старый", "http://127.0.0.1:1", "u", "p")), store.load())
        // The import clears the old key, so the second load below does not add the profile again.
        assertNull(preferences.getString("profiles", null))
        assertEquals(1, store.load().size)
    }
}
