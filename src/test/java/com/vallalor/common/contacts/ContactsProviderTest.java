/*
 * Tests favourite positions and bulk deletion in ContactModel against the contacts store that
 * ContactsTestSupport sets up. Each contact is added, loaded with loadBasicDetails, and then
 * favourited at a position. Favorites.loadFavorites returns a SparseArray keyed by position, which
 * the test reads back to check each move.
 */
package com.vallalor.common.contacts;

import static com.vallalor.contacts.ContactsTestSupport.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.ContactsContract.Contacts;
import android.util.SparseArray;

import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.contacts.extended.Favorites;
import com.vallalor.contacts.ContactsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Every test starts from the store this helper creates, and its resolver is used to add
        // and count contacts.
        resolver = ContactsTestSupport.setUpDevice();
    }

    @Test
    public void keepsFavouritePositions() throws Exception {
        ContactModel anna = new ContactModel(addContact(resolver, "Anna", "Berg", "+4366011111"));
        ContactModel bob = new ContactModel(addContact(resolver, "Bob", "Dorn", "+4366022222"));
        anna.loadBasicDetails(RuntimeEnvironment.getApplication());
        bob.loadBasicDetails(RuntimeEnvironment.getApplication());
        anna.favorite(RuntimeEnvironment.getApplication(), 2);
        bob.favorite(RuntimeEnvironment.getApplication(), 3);
        // Anna moves to 3: her old place empties and Bob's place is hers.
        anna.favorite(RuntimeEnvironment.getApplication(), 3);

        SparseArray<ContactModel> favourites = Favorites.loadFavorites(RuntimeEnvironment.getApplication());
        // Moving the first contact onto the second's position 3 leaves a single entry: position 3
        // now holds the first contact, position 2 is empty, and the second contact holds no
        // position at all.
        assertEquals(1, favourites.size());
        assertEquals(anna.getContactId(), favourites.get(3).getContactId());
        assertNull(favourites.get(2));
        // Being a favourite is expected to star the contact as well.
        assertTrue(anna.checkIsStarred(RuntimeEnvironment.getApplication()));

        // unFavorite removes the only remaining entry, leaving the map empty.
        anna.unFavorite(RuntimeEnvironment.getApplication());
        assertEquals(0, Favorites.loadFavorites(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void deletingContactsSkipsAnIdThatIsAlreadyGone() throws Exception {
        long anna = addContact(resolver, "Anna", "Berg", "+4366011111");

        // 9999 is an id that was never added, yet the call must still return true and remove the
        // real contact; false is passed as the last argument, as given.
        assertTrue(ContactModel.deleteContacts(RuntimeEnvironment.getApplication(), Arrays.asList(anna, 9999L), false));
        assertEquals(0, ContactsTestSupport.count(resolver, Contacts.CONTENT_URI, Contacts._ID + "=?", String.valueOf(anna)));
    }
}
