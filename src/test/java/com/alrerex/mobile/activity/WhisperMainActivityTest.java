/*
 * Opens the main screen as a newly logged-in user on the fixture server and checks four things:
 * which tab it opens from GlobalVar.MAIN_TAB_POSITION, the order of slider events, the pull-down
 * header picture on the chat list, and the confirm-dialog path that deletes a chat. Setup order
 * matters: start the server, log a user in, set the tab position to 1, then build the activity, so
 * the position is already set when the screen starts. Tabs are fragments tagged "tab0" to "tab2".
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.uicompoent.fragment.GroupFragment;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: the tab a notification asks for, the slider menu, deleting a chat. */
@RunWith(RobolectricTestRunner.class)
public class WhisperMainActivityTest {

	/**
	 * A static counter, so it keeps counting across the test instances made for each method and
	 * every test logs in a different number.
	 */
	private static int sUsers;
	private WhisperMainActivity main;

	@Before
	public void openAsLoggedInUser() throws Exception {
		ServerFixture.start();
		// 100 + sUsers++ is added as an int before it is joined to the string, so the first test
		// uses 13800003100 and the next 13800003101.
		ServerFixture.loggedInUser(RuntimeEnvironment.getApplication(), "13800003" + (100 + sUsers++), "secret12");
		// A club notification points the main screen at the clubs tab.
		GlobalVar.MAIN_TAB_POSITION = 1;
		main = Robolectric.setupActivity(WhisperMainActivity.class);
	}

	@Test
	public void opensOnTheNotifiedTabAndTellsTheTabsAboutTheSlider() {
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(fm.findFragmentByTag("tab1") instanceof GroupFragment);
		assertTrue(fm.findFragmentByTag("tab1").isVisible());
		assertTrue(fm.findFragmentByTag("tab0").isHidden());
		assertTrue(fm.findFragmentByTag("tab2").isHidden());
		assertEquals(main.getString(R.string.main_tab_clubs),
				((TextView) main.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText().toString());
		// getInstance hands back the activity that is running now.
		assertTrue(main == WhisperMainActivity.getInstance());

		final List<String> heard = new ArrayList<String>();
		// The listener records each callback in the order it arrives, so the test can compare the
		// whole sequence at once.
		main.addSliderStatusChangeListener(new SlidingLayer.OnInteractListener() {
			public void onOpen() {
				heard.add("open");
			}

			public void onClose() {
				heard.add("close");
			}

			public void onOpened() {
				heard.add("opened");
			}

			public void onClosed() {
				heard.add("closed");
			}
		});
		main.findViewById(R.id.top_layout_left_view).performClick();
		// Idling the main looper for a second lets the slide run until the layer reports opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((SlidingLayer) main.findViewById(R.id.sliding_menu_view)).isOpened());
		// Back must be consumed (onKeyDown returns true) while the slider is open, and it closes
		// the slider.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("open", "opened", "close", "closed"), heard);

		// Tapping the chat tab shows tab0 and writes position 0 back to the global.
		main.findViewById(R.id.whisper_mainfragment_bottom_chat_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fm.findFragmentByTag("tab0").isVisible());
		assertEquals(0, GlobalVar.MAIN_TAB_POSITION);
	}

	@Test
	public void theChatListPulledDownKeepsItsPictureUpright() {
		main.findViewById(R.id.whisper_mainfragment_bottom_chat_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View list = main.findViewById(R.id.chathistory_listview);
		// A touch down at y 10 followed by a move to y 400 pulls the list down by 390 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
		// Where the picture's turn ends once it has run.
		Animation turn = list.findViewById(R.id.header_top_iv).getAnimation();
		// The animation is sized to a 10 by 10 view and started at time 0, then sampled at 1000
		// ms; an identity matrix there means the picture ends with no turn.
		turn.initialize(10, 10, 10, 10);
		turn.setStartTime(0);
		Transformation end = new Transformation();
		turn.getTransformation(1000, end);
		assertTrue(end.getMatrix().isIdentity());
	}

	@Test
	public void confirmedChatDeletionReachesTheChatListWithItsRow() {
		// A one-element array lets the anonymous listener write the position back to the test.
		final int[] deleted = { -1 };
		main.setmDeleteChatRecListener(new WhisperMainActivity.DeleteChatRecListener() {
			public void onChatDelete(int position) {
				deleted[0] = position;
			}
		});
		// What the chat list's long-press asks: confirm deleting row 2.
		AlertDialogManager.DialogInfo info = new AlertDialogManager.DialogInfo();
		info.callBackclass = WhisperMainActivity.class;
		info.operateItemPosition = 2;
		info.requestCode = 111;
		AlertDialogManager.showConfirmOrCancelDialog(main, info);
		// The confirm dialog is started as an activity; it is read here so a result can be
		// delivered against it.
		Intent dialog = shadowOf(main).getNextStartedActivity();
		// Returning RESULT_OK with position 2 stands for the user confirming, and the activity
		// must pass that row on to the delete listener.
		shadowOf(main).receiveResult(dialog, Activity.RESULT_OK,
				new Intent().putExtra(AlertDialogManager.DialogInfo.OPERATION_ITEM_POSITION, 2));
		assertEquals(2, deleted[0]);
	}
}
