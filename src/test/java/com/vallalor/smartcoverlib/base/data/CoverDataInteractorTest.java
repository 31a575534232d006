/*
 * Tests the three cover data interactors against CoverDataProvider under the LAUNCHER authority.
 * Status loading must pick the row with the latest time, pass it to the callback and post the same
 * object as a sticky event; saving it adds a new row. Cover types can be selected with a bluetooth
 * address, and calibrations are saved and loaded. Every callback appends to the shared results
 * list, and each check reads that list right after the call, so these tests need the callbacks to
 * run before the interactor calls return.
 */
package com.vallalor.smartcoverlib.base.data;

import static com.vallalor.smartcoverlib.CoverTestData.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.vallalor.smartcoverlib.CoverTestData;
import com.vallalor.smartcoverlib.base.model.CoverCalibration;
import com.vallalor.smartcoverlib.base.model.CoverStatus;
import com.vallalor.smartcoverlib.base.model.CoverType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverDataInteractorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects callback outputs in call order; JUnit creates a new test instance for each test, so
     * the list starts empty every time.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Records the loaded status, which may be null, or the word "failed".
     */
    private CoverDataInteractor.CoverStatusLoadCallback statusLoad() {
        return new CoverDataInteractor.CoverStatusLoadCallback() {
            @Override
            public void onStatusLoaded(CoverStatus coverStatus) {
                results.add(coverStatus);
            }

            @Override
            public void onFailed(String error) {
                results.add("failed");
            }
        };
    }

    @Test
    public void loadsTheNewestStatusPostsItAndSavesANewRow() {
        CoverTestData.offer(LAUNCHER);
        // Row id 1 has time 200 with the cover on; row id 2 has time 100 with the cover off.
        CoverTestData.addStatus(LAUNCHER, 200, true, true);
        CoverTestData.addStatus(LAUNCHER, 100, false, true);
        CoverDataInteractor interactor = new CoverDataInteractor(context);

        interactor.loadCoverStatus(statusLoad());
        CoverStatus status = (CoverStatus) results.get(0);
        // Id 1 is returned because its time is the latest, even though row 2 was inserted after
        // it.
        assertEquals(1, status.getId());
        assertTrue(status.isCoverOnAndEnabled());
        // assertSame requires the posted sticky event to be the very object passed to the
        // callback.
        assertSame(status, EventBus.getDefault().getStickyEvent(CoverStatus.class));

        interactor.saveCoverStatusSync(status, new CoverDataInteractor.CoverStatusSaveCallback() {
            @Override
            public void onStatusSaved(CoverStatus coverStatus) {
                results.add(coverStatus.getId());
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        });
        // Saving inserts a new row rather than updating row 1, so after the two rows set up above
        // it gets id 3.
        assertEquals(3, results.get(1));
    }

    @Test
    public void noStatusRowLoadsNullAndPostsNothing() {
        CoverTestData.offer(LAUNCHER);

        // With no rows, onStatusLoaded gets null instead of onFailed being called, and nothing is
        // posted.
        new CoverDataInteractor(context).loadCoverStatus(statusLoad());

        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertNull(EventBus.getDefault().getStickyEvent(CoverStatus.class));
    }

    @Test
    public void selectingACoverStoresItsAddressAndClearsTheOldSelection() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addCoverType(LAUNCHER, 1, "vallalor_S2", false);
        // Type 2 starts out selected, so selecting type 1 has to clear it.
        CoverTestData.addCoverType(LAUNCHER, 2, "vallalor_S2", true);
        CoverTypeInteractor interactor = new CoverTypeInteractor(context);

        interactor.setCoverTypeSelectedAndAddBluetoothAddressForSelectedCover(1, "00:11:22:33:44:55",
                new CoverTypeInteractor.CoverTypeSelectedLoadCallback() {
                    @Override
                    public void onStatusLoaded(CoverType coverType) {
                        results.add(coverType.getCoverId());
                    }

                    @Override
                    public void onFailed(String error) {
                        results.add(error);
                    }
                });

        assertEquals(1, results.get(0));
        assertEquals(1, interactor.loadSelectedCoverTypeSynchronous().getCoverId());
        Cursor cursor = context.getContentResolver().query(CoverType.CoverTypeEntry.CONTENT_URI,
                new String[]{"bluetooth_address"}, "selected=1", null, null);
        // Exactly one row is selected after the call, so type 2 lost its selection.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("00:11:22:33:44:55", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void noSelectedCoverFailsTheSelectedLoad() {
        CoverTestData.offer(LAUNCHER);
        CoverTestData.addCoverType(LAUNCHER, 1, "vallalor_S2", false);

        // No row is selected here, so the load reports a failure through onFailed with the message
        // checked below.
        new CoverTypeInteractor(context).loadSelectedCoverTypeData(new CoverTypeInteractor.CoverTypeSelectedLoadCallback() {
            @Override
            public void onStatusLoaded(CoverType coverType) {
                results.add(coverType);
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        });

        assertEquals("Failed to load cover type", results.get(0));
    }

    @Test
    public void savedCalibrationIsTheOneLoaded() {
        CoverTestData.offer(LAUNCHER);
        CoverCalibrationInteractor interactor = new CoverCalibrationInteractor(context);
        CoverCalibrationInteractor.CoverCalibrationOnSaveCallback save = new CoverCalibrationInteractor.CoverCalibrationOnSaveCallback() {
            @Override
            public void onCoverCalibrationSaved(CoverCalibration coverCalibration) {
                results.add(coverCalibration.getId());
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        };
        // A one-row cursor with id 0, moved to its first row so CoverCalibration can read from it.
        MatrixCursor row = new MatrixCursor(new String[]{"id"});
        row.addRow(new Object[]{0});
        row.moveToFirst();
        // The same cursor is saved twice; the saves report ids 1 and 2, not the cursor's 0, so
        // each save inserts a new row.
        interactor.saveCoverCalibration(new CoverCalibration(row), save);
        interactor.saveCoverCalibration(new CoverCalibration(row), save);
        // Loading returns the second save, id 2.
        interactor.loadCoverCalibration(new CoverCalibrationInteractor.CoverCalibrationOnLoadCallback() {
            @Override
            public void onCoverCalibrationLoaded(CoverCalibration coverCalibration) {
                results.add(coverCalibration.getId());
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        });

        assertEquals(1, results.get(0));
        assertEquals(2, results.get(1));
        assertEquals(2, results.get(2));
    }
}
