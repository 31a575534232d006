/*
 * Checks the contact lookup by phone number against contacts served through the host providers: a
 * stored caller is found from a differently formatted number, with name, number-type label and id,
 * while an unknown or empty number yields null.
 */
package com.vallalor.phonecall.data;

import static com.vallalor.phonecall.PhoneCallTestSupport.addContact;
import static com.vallalor.phonecall.PhoneCallTestSupport.app;
import static com.vallalor.phonecall.PhoneCallTestSupport.offerHostProviders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void looksUpTheCallerWithTheNumberTypeLabel() throws Exception {
        offerHostProviders();
        long id = addContact("Anna", "Berg", "0701234567");

        // The query carries a dash and spaces that the stored 0701234567 lacks, so a match shows
        // the lookup does not compare the two strings literally.
        ContactRecord record = Contact.getRecordbyNumber("070-123 45 67", app());

        assertEquals("Anna Berg", record.mDisplayName);
        assertEquals("Mobile", record.mLable);
        assertEquals(id, record.mId);
        assertNull(Contact.getRecordbyNumber("0709999999", app()));
        assertNull(Contact.getRecordbyNumber("", app()));
    }
}
