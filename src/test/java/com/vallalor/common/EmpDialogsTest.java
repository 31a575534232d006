/*
 * Exercises the app's custom dialogs, each on a fresh activity. The tests check the text they
 * show, which buttons stay visible, what the click listeners receive and the values the dialogs
 * hand back. They also check how the keypad time dialog and the no-internet dialog follow input
 * and connectivity. Views are reached through a known child's root view, through the latest shadow
 * dialog, or through the fragment's view for the time dialogs.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmpDialogsTest {

    private Activity activity;
    /**
     * Every view passed to recorder, in click order. Tests count the entries or read the clicked
     * view's id.
     */
    private final List<View> clicked = new ArrayList<View>();
    private final View.OnClickListener recorder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v);
        }
    };

    @Before
    public void setUp() {
        // A new started activity for each test, so no dialog carries over between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        // Reads the text of the view found under root, which must be a TextView for the cast to
        // succeed.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void empDialogShowsItsTextAndReportsOk() {
        EmpDialog dialog = new EmpDialog(activity);
        dialog.setInfo("Delete all calls?");
        dialog.setOkButtonText("Delete");
        // A null no-button text hides that button, which is GONE below.
        dialog.setNoButtonText(null);
        dialog.setOKListener(recorder);
        dialog.show();

        // The dialog's views share one window, so the root of the info view also reaches the
        // buttons.
        View root = dialog.getInfo().getRootView();
        assertEquals("Delete all calls?", text(root, R.id.cm_popup_delete_info));
        assertEquals(View.GONE, root.findViewById(R.id.cm_popup_btn_no).getVisibility());
        root.findViewById(R.id.cm_popup_btn_yes).performClick();
        // The listener receives the yes button view itself.
        assertEquals(R.id.cm_popup_btn_yes, clicked.get(0).getId());
    }

    @Test
    public void empInfoDialogShowsOkAndItsIcon() {
        EmpInfoDialog dialog = new EmpInfoDialog(activity);
        dialog.setInfo("Bluetooth is off");
        dialog.setIcon(R.drawable.note_popup_exclamation);
        dialog.setOKListener(recorder);
        dialog.show();

        View root = dialog.getInfo().getRootView();
        // The info dialog labels its yes button with the platform's OK string and hides the no
        // button.
        assertEquals(activity.getString(android.R.string.ok), text(root, R.id.cm_popup_btn_yes));
        assertEquals(View.GONE, root.findViewById(R.id.cm_popup_btn_no).getVisibility());
        // The icon is set as the icon view's background, and the shadow drawable records the
        // resource it was created from.
        assertEquals(R.drawable.note_popup_exclamation, shadowOf(
                root.findViewById(R.id.cm_popup_delete_icon).getBackground()).getCreatedFromResId());
        assertNull(dialog.getInfo().getBackground());
        root.findViewById(R.id.cm_popup_btn_yes).performClick();
        assertEquals(1, clicked.size());
    }

    @Test
    public void empSelectDialogReturnsTheSimTheUserPicked() {
        EmpSelectDialog dialog = new EmpSelectDialog(activity);
        dialog.setInfo("Copy contacts from");
        dialog.setSIMoneText("SIM 1");
        dialog.setSIMtwoText("SIM 2");
        dialog.setSIMbothText("Both");
        dialog.setSIMTwoListener(recorder);
        dialog.show();
        View root = dialog.getInfo().getRootView();

        // Picking SIM 2 sets the slot to SIM_CARD_2 and calls the SIM-two listener once.
        root.findViewById(R.id.sim_default_call_sim2).performClick();
        assertEquals(EmpSelectDialog.SIM_CARD_2, dialog.getSimSelectSlotId());
        assertEquals(1, clicked.size());

        // The third choice shows the text given to setSIMbothText and selects SIM_CARD_3.
        root.findViewById(R.id.sim_default_call_sim3).performClick();
        assertEquals(EmpSelectDialog.SIM_CARD_3, dialog.getSimSelectSlotId());
        assertEquals("Both", text(root, R.id.sim_default_call_sim3));
    }

    @Test
    public void empProgressDialogShowsProgress() {
        EmpProgressDialog dialog = new EmpProgressDialog(activity);
        // Max is set before show and progress after it. The looper is then idled so any update
        // posted on the main looper runs before the views are read.
        dialog.setMax(4);
        dialog.show();
        dialog.setProgress(3);
        ShadowLooper.idleMainLooper();

        View root = ((ProgressBar) activityDialogView(R.id.progress)).getRootView();
        assertEquals(3, ((ProgressBar) root.findViewById(R.id.progress)).getProgress());
        // The count reads "3/ 4", with a space only after the slash. The percent is 3 * 100 / 4 =
        // 75.
        assertEquals("3/ 4", text(root, R.id.progress_number));
        assertEquals("75%", text(root, R.id.progress_percent));
    }

    private View activityDialogView(int id) {
        // The latest dialog Robolectric saw shown, here the progress dialog.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void empListDialogReportsThePickedOption() {
        EmpListDialog dialog = new EmpListDialog(activity);
        final int[] picked = {-1};
        dialog.setPopupList(new ArrayList<String>(Arrays.asList("Mobile", "Home")),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        picked[0] = position;
                    }
                });
        dialog.show();
        ListView list = dialog.getListView();
        // populateItems creates the list's child views so the text of the second row can be read.
        shadowOf(list).populateItems();
        assertEquals("Home", text(list.getChildAt(1), R.id.tv_option_items));

        // Clicking row 1 reports position 1 and also closes the dialog.
        shadowOf(list).performItemClick(1);
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputTimeDialogReturnsTheTypedTime() {
        InputTimeDialog dialog = new InputTimeDialog(true, false, R.string.cm_title_IMEI);
        dialog.setContext(activity);
        final boolean[] saved = {false};
        dialog.setDialogClickListener(new InputTimeDialog.DialogClickListener() {
            @Override
            public void doSaveClick() {
                saved[0] = true;
            }

            @Override
            public void doBackClick() {
            }
        });
        // executePendingTransactions runs the show at once, so getView is not null on the next
        // line.
        dialog.show(activity.getFragmentManager(), "time");
        activity.getFragmentManager().executePendingTransactions();
        View root = dialog.getView();

        // Keys 1, 7, 3 and 5 fill the hours and then the minutes, giving "17:35".
        for (int key : new int[]{R.id.cm_key_num_one, R.id.cm_key_num_seven,
                R.id.cm_key_num_three, R.id.cm_key_num_five}) {
            root.findViewById(key).performClick();
        }
        assertEquals("17:35", dialog.getTime());

        // cm_btn_button1 is the save button, and clicking it reaches doSaveClick.
        root.findViewById(R.id.cm_btn_button1).performClick();
        assertTrue(saved[0]);
    }

    @Test
    public void inputTimeDialogIsShownAgainAfterTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        InputTimeDialog dialog = new InputTimeDialog(true, false, R.string.cm_title_IMEI);
        dialog.setContext(controller.get());
        dialog.show(controller.get().getFragmentManager(), "time");
        controller.get().getFragmentManager().executePendingTransactions();

        // recreate destroys and rebuilds the activity. The fragment is found again by its tag and
        // must have its dialog showing and its keypad visible.
        controller.recreate();
        InputTimeDialog recreated = (InputTimeDialog) controller.get().getFragmentManager().findFragmentByTag("time");
        assertTrue(recreated.getDialog().isShowing());
        assertEquals(View.VISIBLE, recreated.getView().findViewById(R.id.cm_key_num_one).getVisibility());
    }

    @Test
    public void silentTimeDialogTakesDigitsAfterForever() {
        InputTimeDialog dialog = new InputTimeDialog(true, false, R.string.quick_setting_silent_input_time);
        dialog.setContext(activity);
        dialog.show(activity.getFragmentManager(), "silent");
        activity.getFragmentManager().executePendingTransactions();
        View root = dialog.getView();

        // With the silent-input title, pressing 1, then #, then 2 leaves "2:--". The 1 is not in
        // the result, only the digit typed after #, and the minutes stay as dashes.
        for (int key : new int[]{R.id.cm_key_num_one, R.id.cm_key_num_pound, R.id.cm_key_num_two}) {
            root.findViewById(key).performClick();
        }
        assertEquals("2:--", dialog.getTime());
    }

    @Test
    public void amPmTimeDialogKeepsTwelvePmAsNoon() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // The second flag is true here, and the start time is a Calendar whose hour of day is 12.
        InputTimeDialog dialog = new InputTimeDialog(true, true, R.string.cm_title_IMEI, noon);
        dialog.setContext(activity);
        dialog.show(activity.getFragmentManager(), "noon");
        activity.getFragmentManager().executePendingTransactions();
        View root = dialog.getView();

        for (int key : new int[]{R.id.cm_key_num_one, R.id.cm_key_num_two,
                R.id.cm_key_num_three, R.id.cm_key_num_zero}) {
            root.findViewById(key).performClick();
        }
        // Typing 1, 2, 3, 0 on a dialog that starts at 12 o'clock gives "12:30", so hour 12 is
        // kept as noon.
        assertEquals("12:30", dialog.getTime());
    }

    @Test
    public void empAlertDialogShowsOverTheScreenAndCloses() {
        EmpAlertDialog dialog = new EmpAlertDialog(activity, false);
        // showDialogView adds its view straight to the activity's window manager and returns that
        // view.
        View view = dialog.showDialogView(R.string.internet_not_found, 0);
        // The left-button listener is set after the view is shown and still receives the yes
        // click.
        dialog.setLeftButtonClick(recorder);

        assertEquals(activity.getString(R.string.internet_not_found),
                text(view, R.id.cm_popup_delete_info));
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        assertTrue(wm.getViews().contains(view));
        view.findViewById(R.id.cm_popup_btn_yes).performClick();
        assertEquals(1, clicked.size());
        // After the click, the view has been removed from the window manager.
        assertFalse(wm.getViews().contains(view));
    }

    @Test
    public void noInternetDialogFollowsTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EmpDialogNoInternet dialog = new EmpDialogNoInternet(activity);
        // With no active network, toggling shows the dialog with the internet_not_found text.
        dialog.toggleVisibilityBasedOnInternetAvailability();
        View root = dialog.findViewById(R.id.cm_popup_delete_info).getRootView();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.internet_not_found), text(root, R.id.cm_popup_delete_info));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once idling the looper has delivered the connectivity broadcast, the message reads
        // internet_found. Pressing yes then closes the dialog.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.internet_found), text(root, R.id.cm_popup_delete_info));
        root.findViewById(R.id.cm_popup_btn_yes).performClick();
        assertFalse(dialog.isShowing());
    }
}
