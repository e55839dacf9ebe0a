/*
 * Tests the chat screen as the IM tab opens it. SendMessageActivity is built from intents carrying
 * either a number or a group id with member numbers. It is driven by clicks, long-press popups,
 * dialogs and the IMSPeopleSelectionActivity picker, whose result is fed back by hand. Messages
 * are seeded through CallLogManager and the SipServer stub, and what the app sends is read from
 * the stub's received list. Static fields on SendMessageActivity and SIPProvider hold the current
 * number, group id and registration state across screens.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static com.elvalio.itelmobiledialer.AppTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.AppTestSupport;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.DeviceContactsProvider;
import com.elvalio.itelmobiledialer.stubs.SipServer;
import com.elvalio.itelmobiledialer.util.Emoticons;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Arrays;

/** Chats opened as the IM tab opens them: one-to-one, options, groups, the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
		AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class,
		AppTestSupport.NoSdkSandbox.class})
public class ChatTest {
	static final String PEER = "5551234";
	Context app = RuntimeEnvironment.getApplication();
	SipServer sip = SipServer.getInstance();
	CallLogManager db;

	@Before
	public void start() {
		// Every test starts with two presences, Carl at 1 and Dora at 3, plus one unread message
		// from Dora. The picker test shows that message as her unread count.
		db = CallLogManager.getInstance(AppTestSupport.startApp());
		sip.presence("5552222", "Carl", 1, "");
		sip.presence("5553333", "Dora", 3, "");
		sip.incomingMessage("5553333", null, "psst");
	}

	// Returns the controller, not the activity, so tests can deliver new intents and destroy
	// screens.
	ActivityController<SendMessageActivity> chat(Intent intent) {
		ActivityController<SendMessageActivity> chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
		idle();
		return chat;
	}

	Intent to(String number) {
		return new Intent(app, SendMessageActivity.class).putExtra("number", number);
	}

	static String body(ListView list, int position) {
		// Column 3 of a message row holds its text.
		return ((Cursor) list.getItemAtPosition(position)).getString(3);
	}

	// The most recent command the stub received.
	String last() {
		return sip.received.get(sip.received.size() - 1);
	}

	void send(SendMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
		idle();
	}

	@Test
	public void chatPagesSendsReceivesAndInsertsEmoticons() {
		// Seeds 60 read-pending messages with times 1 to 60. The screen loads the newest 50 (m11
		// to m60) and marks them read.
		for (int i = 1; i <= 60; i++) db.addMessage(PEER, null, "m" + i, true, false, i);
		SendMessageActivity chat = chat(to(PEER)).get();
		assertEquals(View.GONE, chat.findViewById(R.id.include_options_layout).getVisibility());
		ListView list = chat.findViewById(R.id.message_list);
		assertEquals(50, list.getCount());
		assertEquals("m11", body(list, 0));
		assertEquals(0, db.getUnreadMessageCount(PEER));
		// Scrolling to the top loads the older page, m1 to m10, above the rows already shown.
		list.setSelection(0);
		idle();
		assertEquals("m1", body(list, 0));
		// the older page of 10 lands the list on the row that was on top
		assertEquals(10, list.getFirstVisiblePosition());
		// The sent message is appended at position 60, after the 60 seeded rows, and the incoming
		// "hi" lands at 61.
		send(chat, "hello");
		assertEquals("message " + PEER + " hello", last());
		assertEquals("hello", body(list, 60));

		sip.incomingMessage(PEER, null, "hi");
		// Presence 2 shows as the busy icon in the chat's title bar.
		sip.presence(PEER, "Ann", 2, "");
		idle();
		assertEquals("hi", body(list, 61));
		ImageView state = chat.findViewById(R.id.state);
		assertEquals(android.R.drawable.presence_busy, shadowOf(state.getDrawable()).getCreatedFromResId());

		int before = sip.received.size();
		// An empty text and a send while unregistered both send nothing. The static registration
		// flag is restored straight away.
		send(chat, "");
		SIPProvider.registered = false;
		send(chat, "later");
		SIPProvider.registered = true;
		assertEquals(before, sip.received.size());
		assertEquals(chat.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		// Picking the first emoticon appends its text to the unsent "later" still in the input.
		chat.findViewById(R.id.button_emoticon).performClick();
		GridView pad = chat.findViewById(R.id.emo_pad);
		pad.getAdapter().getView(0, null, pad).performClick();
		assertEquals("later" + Emoticons.emoticonArray[0].text, chat.messageInput.getText().toString());
	}

	@Test
	public void contactBarOpensTheDeviceContactsDetails() {
		// The contact's number "555-1234" matches the peer 5551234 once punctuation is dropped, so
		// the bar opens that contact's details by id. A number with no contact opens nothing.
		long id = DeviceContactsProvider.addContact(app, "Ann", false, null, "555-1234");
		SendMessageActivity chat = chat(to(PEER)).get();
		chat.findViewById(R.id.contact_info_bar).performClick();
		Intent shown = shadowOf(chat).getNextStartedActivity();
		assertEquals(id, shown.getLongExtra("_id", -1));
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, shown).setup().get();
		assertEquals("Ann", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		chat = chat(to("5559999")).get();
		chat.findViewById(R.id.contact_info_bar).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	static ListView option(SendMessageActivity chat, int button) {
		// Long-presses the first visible row and clicks the given entry of the options popup that
		// appears.
		ListView list = chat.findViewById(R.id.message_list);
		list.getChildAt(0).performLongClick();
		chat.optionsPopup.getContentView().findViewById(button).performClick();
		idle();
		return list;
	}

	Intent forwardTo(SendMessageActivity chat, String... numbers) {
		// Forwarding asks for a contact. The result hands back a new contact named Bob with the
		// given numbers, and the activity the chat starts next is returned.
		option(chat, R.id.im_popup_me_forward_textview);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		long id = DeviceContactsProvider.addContact(app, "Bob", false, null, numbers);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
		return shadowOf(chat).getNextStartedActivity();
	}

	@Test
	public void copyDeleteAndForward() {
		db.addMessage(PEER, null, "one", true, true, 1);
		db.addMessage(PEER, null, "two", true, true, 2);
		ActivityController<SendMessageActivity> screen = chat(to(PEER));
		SendMessageActivity chat = screen.get();
		option(chat, R.id.im_popup_me_copy_textview);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("one", clip.getPrimaryClip().getItemAt(0).getText());
		// Copy put "one" on the clipboard and delete removed that first row, so "two" is the row
		// forwarded below.
		ListView list = option(chat, R.id.im_popup_me_delete_textview);
		assertEquals(1, list.getCount());
		assertEquals("two", body(list, 0));
		// A single number, with its hyphen dropped, opens a chat to it with the text to compose. A
		// contact with two numbers opens ConfirmDialogue instead.
		Intent next = forwardTo(chat, "555-9876");
		assertEquals("5559876", next.getStringExtra("number"));
		assertEquals("two", next.getStringExtra("compose"));
		assertEquals(ConfirmDialogue.class.getName(), forwardTo(chat, "5550001", "5550002").getComponent().getClassName());
		// the chat is in front: the forwarded one opens in its place, and keeps its number
		screen.newIntent(next);
		assertTrue(chat.isFinishing());
		chat = chat(shadowOf(chat).getNextStartedActivity()).get();
		// Destroying the old screen after the new one is built leaves the static number at the
		// forwarded one.
		screen.destroy();
		assertEquals("5559876", SendMessageActivity.number);
		assertEquals("two", chat.messageInput.getText().toString());
	}

	/** Opens the picker with view, checks number, gives the result to the chat. */
	IMSPeopleSelectionActivity pick(SendMessageActivity chat, int view, String number) {
		// Checks every row whose column 1 equals the number and presses done. The picker's result
		// code and intent are then passed to the chat as its activity result.
		chat.findViewById(view).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, asked.intent).setup().get();
		ListView list = picker.findViewById(R.id.people_list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((Cursor) list.getItemAtPosition(i)).getString(1).equals(number)) row.performClick();
		}
		picker.findViewById(R.id.done_button).performClick();
		shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		return picker;
	}

	static void answer(String text) {
		// Types into the latest alert dialog's text field and presses its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addingPeopleMakesAGroupToManage() {
		DeviceContactsProvider.addContact(app, "Ann", false, null, PEER);
		ActivityController<SendMessageActivity> single = chat(to(PEER));
		// Adding a person to a one-to-one chat starts a new chat intent for the group instead of
		// changing this screen.
		pick(single.get(), R.id.textViewAddPeople, "5552222");
		Intent made = shadowOf(single.get()).getNextStartedActivity();
		single.destroy();
		SendMessageActivity group = chat(made).get();
		// After 200 ms of looper time the input is still disabled with a waiting hint. The name
		// dialog answered next creates the group.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Please wait...", group.messageInput.getHint().toString());
		assertFalse(group.messageInput.isEnabled());
		answer("Team");
		// creategroup lists the picked number before the peer, joined by a semicolon. The id kept
		// in the static groupId is used by every later command.
		assertEquals("creategroup Team 5552222;" + PEER, last());
		String id = SendMessageActivity.groupId;
		send(group, "hi all");
		assertEquals("groupmessage " + id + " hi all", last());

		pick(group, R.id.textViewAddPeople, "5553333");
		assertEquals("addmember " + id + " 5553333", last());
		IMSPeopleSelectionActivity remove = pick(group, R.id.textViewRemovePeople, "5552222");
		// The picker opened for removal hides its group name field.
		assertEquals(View.GONE, remove.findViewById(R.id.group_name).getVisibility());
		assertEquals("removemember " + id + " 5552222", last());
		group.findViewById(R.id.textViewChangeGroupName).performClick();
		answer("Crew");
		assertEquals("renamegroup " + id + " Crew", last());
		assertEquals("Crew", group.nameLabel.getText().toString());
		// In a group, the contact bar lists the members in a dialog, named from device contacts,
		// as Ann is here.
		group.findViewById(R.id.contact_info_bar).performClick();
		idle();
		assertTrue(Arrays.asList(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()).contains("Ann"));
		group.findViewById(R.id.textViewLeaveChat).performClick();
		idle();
		assertEquals("leavegroup " + id, last());
		assertTrue(group.isFinishing());
	}

	@Test
	public void onlyTheAdminRemovesPeople() {
		// A group saved with these values, opened by id and member list, hides the remove-people
		// option.
		db.saveGroup("g9", "G", "5552222", 0, 1);
		Intent intent = to(null).putExtra("groupid", "g9").putExtra("selectednumbers", new String[]{"5552222"});
		assertEquals(View.GONE, chat(intent).get().findViewById(R.id.textViewRemovePeople).getVisibility());
	}

	@Test
	public void pickerShowsPresenceAndUnreadAndReturnsTheChecked() {
		// Dora is picked, and the list shows Carl first, then Dora.
		IMSPeopleSelectionActivity picker = pick(chat(to(PEER)).get(), R.id.textViewAddPeople, "5553333");
		ListView list = picker.findViewById(R.id.people_list);
		View carl = list.getAdapter().getView(0, null, list);
		View dora = list.getAdapter().getView(1, null, list);
		assertEquals("Carl", ((TextView) carl.findViewById(R.id.name)).getText().toString());
		// Carl's presence 1 shows the online icon and, with nothing unread, no badge. Dora's badge
		// counts the one message sent to her before the test.
		assertEquals(android.R.drawable.presence_online, shadowOf(carl.findViewById(R.id.state).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, carl.findViewById(R.id.notification).getVisibility());
		assertEquals("1", ((TextView) dora.findViewById(R.id.notification)).getText().toString());
		// Dora's checked row, recycled for Carl, leaves her selected
		list.getAdapter().getView(0, dora, list);
		assertTrue(((ImsContactCursorAdapter) list.getAdapter()).getSelectedNumbers().contains("5553333"));
		// Pressing done already set an OK result listing the checked number.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("5553333", shadowOf(picker).getResultIntent().getStringArrayListExtra("selectednumbers").get(0));
	}
}
