/*
 * Runs one chat screen, either with a single number or with a group, showing its message history
 * and sending new messages. Messages are paged in through a support loader whose onLoadFinished
 * decides how the list scrolls. Sends and group changes go out as local broadcasts on the dialer
 * GUI action, each carrying a string or a two-string array. Several static fields (number,
 * groupId, isGroupChat, messageSent, composeText, pendingContactPick) outlive any one instance and
 * are read by the static helpers here. onCreate must run first, since it sets up the handler,
 * views, loader and receiver that the other methods use, and onDestroy unregisters the receiver.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.Emoticons;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own loader callback for the message cursor and as the dismiss listener for
 * optionsPopup, so closing the popup can start the contact picker.
 */
public class SendMessageActivity
	extends FragmentActivity
	implements android.support.v4.app.LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener
{

	/**
	 * Set true in onResume and false in onPause, so it is true only while a chat screen is
	 * resumed; being static, it reflects whichever instance changed it last.
	 */
	public static boolean visibleInForeground = false;
	/**
	 * Normalized number of the direct chat on screen; it is null for a group chat opened from
	 * selected numbers, and onDestroy resets it to empty unless another chat replaced this screen.
	 */
	public static String number = "";
	public static boolean isGroupChat = false;
	/**
	 * Null for direct chats and for a new group opened with selected numbers but no id yet;
	 * sendMessage uses it to choose between the direct and group message actions.
	 */
	public static String groupId;

	/**
	 * Passed on as the compose extra whenever a picked contact opens a new chat, so the text
	 * carries into that screen.
	 */
	public static String composeText = "";
	public static String draftText = "";
	public static Long lastUpdateTime;
	/**
	 * Set by sendMessage and cleared at the end of every onLoadFinished that gets a cursor, so
	 * only the first load after a send scrolls to the end.
	 */
	public static boolean messageSent = false;
	/**
	 * Checked and cleared in onDismiss; when set, closing the options popup opens the system
	 * contact picker.
	 */
	public static boolean pendingContactPick = false;

	/**
	 * Maps each normalized number to the contact name shown for it, or to the number itself when
	 * no name is found.
	 */
	HashMap displayNames;
	ImageView menuButton;
	public ImsOptionsPopup optionsPopup;
	MessageAdapter messageAdapter;
	EditText messageInput;
	ListView messageList;
	private LinearLayout showOptionsLayout;
	TextView nameLabel;
	CallLogManager contactDatabase;
	private TextView numberLabel;
	private LinearLayout contactInfoBar;
	private ImageButton sendButton;
	private ImageButton emoticonButton;
	private Handler handler;
	View optionsLayout;
	/**
	 * Rows per page; onLoadFinished uses it to work out how many rows the newest page added.
	 */
	final int pageSize = 50;
	private int previousCount = 0;
	/**
	 * Total rows loaded; onLoadFinished reads it but does not change it.
	 */
	int loadedCount = 0;
	int requestedCount = 1;
	/**
	 * requestedCount as it stood at the previous finished load; a difference marks a load that
	 * asked for more pages.
	 */
	private int lastRequestedCount = 1;
	boolean atBottom = false;
	ImageView stateIcon;
	GridView emoticonGrid;
	boolean loaderPending;

	HashSet participantSet;
	String groupName;
	private volatile boolean canSend = true;
	/**
	 * Request code for the system contact picker that onDismiss starts.
	 */
	private final int contactPickCode = 100;
	private String composeMessage = "";
	String[] participants;
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	private boolean isGroupAdmin = true;
	private boolean isGroupActive = true;
	int statusCode;
	/**
	 * The popup offsets and margin are set in onCreate from -40dp, -190dp and 5dp, converted to
	 * pixels.
	 */
	int popupOffsetX;

	int popupOffsetY;
	int popupMarginPx;
	int popupGap;
	Rect anchorRect;
	Rect windowRect;
	private ImageView avatarView;
	int scrollPosition;
	/**
	 * Set by enableScrollOnLoad; while it is false, onLoadFinished swaps the cursor but leaves the
	 * list's scroll alone.
	 */
	boolean scrollOnLoad;
	// set when another chat takes this screen's place
	private boolean replaced;

	/**
	 * Repeats the field defaults; every view stays null until onCreate looks it up.
	 */
	public SendMessageActivity()
	{
		messageInput = null;
		messageList = null;
		showOptionsLayout = null;
		avatarView = null;
		stateIcon = null;
		nameLabel = null;
		numberLabel = null;
		contactInfoBar = null;
		sendButton = null;
		emoticonButton = null;
		loaderPending = false;
		emoticonGrid = null;
		participants = null;
		isGroupAdmin = true;
		isGroupActive = true;
		composeMessage = "";
		scrollPosition = 0;
		scrollOnLoad = false;
	}

	/**
	 * Returns the view's bounds in screen coordinates, or null when the view is null or
	 * getLocationOnScreen throws a NullPointerException. For a 100x50 view at screen point (10,
	 * 20) the result is left 10, top 20, right 110, bottom 70.
	 */
	public static Rect getViewRect(View view)
	{
		Rect rect = null;
		int location[] = new int[2];
		if (view != null)
		{
			try
			{
				view.getLocationOnScreen(location);
			}
			catch (NullPointerException e)
			{
				return rect;
			}
			rect = new Rect();
			rect.left = location[0];
			rect.top = location[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}
		return rect;
	}

	static void sendDialerIntent(SendMessageActivity activity, String key, String value)
	{
		// Local broadcasts stay inside this app's process; the receiver reads the value under the
		// given key.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	static void sendCreateGroupIntent(SendMessageActivity activity, String[] members, String name)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The members are passed through DurationFormatter.join with ';' and sent together with
		// the name as a two-element array under the creategroup key.
		intent.putExtra("creategroup", new String[]{DurationFormatter.join(";", members), name});
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	private void sendTwoValueIntent(String action, String first, String second)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The action name serves as the extra's key, and the value is always a two-element array
		// holding first, then second.
		intent.putExtra(action, new String[]{first, second});
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	static void changeGroupName(SendMessageActivity activity, String newName)
	{
		// The local name and label change at once, without waiting for any reply to the broadcast.
		activity.sendTwoValueIntent("changegroupname", groupId, newName);
		activity.groupName = newName;
		activity.nameLabel.setText(newName);
	}

	static void showGroupMembersDialog(SendMessageActivity activity, String[] members)
	{
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// Removing an existing "dialog" fragment in the same transaction keeps a second members
		// dialog from stacking on the first; the back-stack entry lets Back close it.
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null)
		{
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersDialogFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
	}

	/**
	 * Needs participants and displayNames to be set. It fills displayNames with each participant's
	 * contact name, or the number itself when there is none, shows the participant count, and
	 * hides the message input when the array is empty.
	 */
	final void updateParticipants()
	{
		String displayText = "";
		for (int index = 0; index < participants.length; index++)
		{
			String name = CallerInfo.getContactName(this, participants[index]);
			String separtor = "";
			if (index < participants.length - 1)
			{
				separtor = ", ";
			}

			if (name != null && !name.equals(""))
			{
				displayText = displayText + name + separtor;
				displayNames.put(participants[index], name);
			}
			else
			{
				displayText = displayText + participants[index] + separtor;
				displayNames.put(participants[index], participants[index]);
			}
		}

		numberLabel.setText(participants.length + " participants");
		if (participants.length <= 0)
		{
			messageInput.setVisibility(View.GONE);
		}
		else
		{
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	final void toggleOptions()
	{
		// Any state other than GONE, including INVISIBLE, falls to the else branch and becomes
		// GONE.
		if (optionsLayout.getVisibility() == View.GONE)
		{
			optionsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			optionsLayout.setVisibility(View.GONE);
		}
	}

	static void showSendingControls(SendMessageActivity activity)
	{
		// Undoes the hiding that onCreate applies to an inactive group, bringing back the menu and
		// the sending row.
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	static void enableScrollOnLoad(SendMessageActivity activity)
	{
		activity.scrollOnLoad = true;
	}

	/**
	 * Hides the emoticon pad in every case. When registered with empty input it does nothing else;
	 * when not registered it only shows a toast and keeps the typed text.
	 */
	static void sendMessage(SendMessageActivity activity)
	{
		String text = activity.messageInput.getText().toString();
		activity.findViewById(R.id.emo_pad).setVisibility(View.GONE);
		if (SIPProvider.registered)
		{
			if (!activity.messageInput.getText().toString().equals(""))
			{
				// Marks the send so that the next finished load scrolls to the newest message.
				messageSent = true;
				// Direct chats go to the single contact, group chats to the group id
				if (groupId == null)
				{
					activity.sendTwoValueIntent("outgoingmessage", activity.contactDatabase.normalizeNumber(number), text);
				}
				else
				{
					activity.sendTwoValueIntent("outgoinggroupmessage", groupId, text);
				}
				// The input is cleared only on this path, so a send attempted while unregistered
				// keeps the text for a retry.
				activity.messageInput.setText("");
			}
		}
		else
		{
			Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader)
	{
		// Drops the adapter's reference to the cursor the loader is about to release.
		messageAdapter.swapCursor(null);
	}

	/**
	 * Called when the message cursor finishes loading. Sets scrollPosition to the number of rows
	 * that this load added on top, and works out whether the view is at the bottom.
	 */
	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
		// A null cursor changes nothing, so messageSent and lastRequestedCount keep their values
		// until a real cursor arrives.
		if (cursor != null)
		{
			messageAdapter.swapCursor(cursor);
			// Example with pageSize 50: loadedCount 30 gives scrollPosition 30 and atBottom true;
			// loadedCount 120 with requestedCount 3 gives 120 - 2 * 50 = 20 and atBottom false.
			if (loadedCount < pageSize)
			{
				scrollPosition = loadedCount;
				atBottom = true;
			}
			else
			{
				scrollPosition = loadedCount - (requestedCount - 1) * pageSize;
				atBottom = false;
			}
			Log.d("Position", "" + scrollPosition);
			// Decide how the list scrolls after the newly loaded messages
			if (scrollOnLoad)
			{
				// A fresh send takes priority over paging: the list jumps to the end and the new
				// row count is remembered.
				if (messageSent)
				{
					// Scroll tasks are posted to the list, so they run after this callback
					// returns, once the adapter holds the new cursor.
					messageList.post(new ScrollToEndTask(this));
					previousCount = cursor.getCount();
				}
				else if (requestedCount != lastRequestedCount && loadedCount != previousCount)
				{
					messageList.post(new ScrollToPositionTask(this));
					previousCount = cursor.getCount();
				}
				else if (requestedCount != lastRequestedCount && loadedCount == previousCount)
				{
					atBottom = true;
					messageList.post(new ScrollToBottomTask(this));
				}
				else if (requestedCount == lastRequestedCount && loadedCount == lastRequestedCount)
				{
					atBottom = true;
				}
			}
			messageSent = false;
			// Recording the page count here lets the next load tell a request for more pages from
			// an ordinary refresh.
			lastRequestedCount = requestedCount;
		}
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int i, Bundle args)
	{
		// The id and args are ignored; onCreate starts loader 0, which always gets a
		// MessageCursorLoader over this activity.
		return new MessageCursorLoader(this, this);
	}

	/**
	 * Appends the emoticon's text at the end of the input, not at the cursor, then moves the
	 * cursor to the end; the index must be valid for Emoticons.emoticons.
	 */
	public final void insertEmoticon(int smylieIndex)
	{
		Emoticon smylie = Emoticons.emoticons.get(smylieIndex);
		messageInput.setText(messageInput.getText() + smylie.text);
		messageInput.setSelection(messageInput.length());
	}

	public final void updateStatusText(String text)
	{
		// Posting through the handler built in onCreate runs the update on that thread, so callers
		// on other threads can use this, but not before onCreate.
		handler.post(new StatusUpdateTask(this, text));
	}

	public final void setRegistrationIcon(boolean status)
	{
		int icon = R.drawable.active;
		if (!status)
		{
			icon = R.drawable.inactive;
		}
		handler.post(new RegistrationIconTask(this, icon));
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data)
	{
		// 1001 returns numbers to add, 1002 numbers to remove, and contactPickCode a contact URI.
		if (requestcode == 1001)
		{
			if (resultcode == RESULT_OK)
			{
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				// In a group the numbers go out as one ';'-joined string. In a direct chat this
				// screen closes and a new screen opens with the picked numbers plus the current
				// contact, with create_group set so that it posts OpenGroupDialogTask.
				if (isGroupChat)
				{
					sendTwoValueIntent("addgroupmember", groupId,
						DurationFormatter.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
				}
				else
				{
					finish();
					selectedNumbers.add(number);
					Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
					Intent intent = new Intent(this, SendMessageActivity.class);
					intent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
					intent.putExtra("groupname", groupName);
					intent.putExtra("create_group", true);
					startActivity(intent);
				}
			}
		}
		else if (requestcode == 1002)
		{
			if (resultcode == RESULT_OK)
			{
				ArrayList<String> removedNumbers = data.getStringArrayListExtra("selectednumbers");
				sendTwoValueIntent("removegroupmember", groupId,
					DurationFormatter.join(";", removedNumbers.toArray(new String[removedNumbers.size()])));
			}
		}
		else if (requestcode == contactPickCode)
		{
			if (resultcode == RESULT_OK)
			{
				List phoneNumbersList = ContactPicker.getInstance().getPhoneNumbers(this, data.getData());
				// Entry 1 is treated as the first number: fewer than two entries means none was
				// found, exactly two opens a chat with that number, and more go to a chooser.
				int size = phoneNumbersList.size();
				if (size < 2)
				{
					Toast.makeText(this,
						R.string.no_number_found,
						Toast.LENGTH_LONG).show();
				}
				else if (size == 2)
				{
					Intent intent = new Intent(this, SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("number",
						((String) phoneNumbersList.get(1)).replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);
				}
				else
				{
					Bundle contactListBundle = new Bundle();
					contactListBundle.putSerializable("PhoneList", (Serializable) phoneNumbersList);

					Intent intent = new Intent(this, ConfirmDialogue.class);
					intent.putExtra("Action", "PickFromMultipleContactsForText");
					intent.putExtra("ListOfNumbers", contactListBundle);
					// The chooser's reply comes back with request code 0 and is handled by the
					// Return Action check below.
					startActivityForResult(intent, 0);
				}
			}
			else if (resultcode == RESULT_CANCELED)
			{
				Toast.makeText(this, "No contacts selected.", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs after the branches above for every request code, whenever the returned data names
		// the multiple-number chooser.
		if (data != null && data.hasExtra("Return Action")
			&& data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText"))
		{
			String number = data.getStringExtra("NumberPicked");
			Intent intent = new Intent(this, SendMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("number",
				number.replaceAll("\\D", ""));
			intent.putExtra("compose", composeText);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the emoticon pad first, then the options panel, and only then leaves the
		// screen.
		if (emoticonGrid.getVisibility() == View.VISIBLE)
		{
			emoticonGrid.setVisibility(View.GONE);
		}
		else if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			optionsLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Reads the chat's target from the intent, which is either a number for a direct chat or
	 * selectednumbers for a group, along with groupid and groupname. It then wires every view and
	 * listener, the loader and the message receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new Handler();
		contactDatabase = CallLogManager.getInstance(this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0)
		{
			// Fallback label when the intent gives no group name.
			groupName = "Group";
		}
		number = getIntent().getStringExtra("number");
		number = contactDatabase.normalizeNumber(number);
		boolean createGroup = getIntent().getBooleanExtra("create_group", false);
		// Dip values become pixels through the display density; at density 2.0 these are -80, -380
		// and 10 pixels.
		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,
			getResources().getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190f,
			getResources().getDisplayMetrics());
		popupMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
		optionsPopup = new ImsOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);
		displayNames = new HashMap();
		// Read again, raw: null here means no single number was given, which is what selects a
		// group chat below.
		number = getIntent().getStringExtra("number");
		if (number == null)
		{
			String selectedNumbers[] = getIntent().getStringArrayExtra("selectednumbers");
			if (selectedNumbers != null)
			{
				isGroupChat = true;
				participants = new String[selectedNumbers.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < selectedNumbers.length; i++)
				{
					// Each member is normalized the same way as a direct chat's number.
					participants[i] = contactDatabase.normalizeNumber(selectedNumbers[i]);
					Log.d("MobileDialer", String.valueOf(participants[i]));
				}

			}
		}
		else
		{
			isGroupChat = false;
			number = contactDatabase.normalizeNumber(number);
		}
		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.emo_pad).setVisibility(View.GONE);
		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new SendOnEnterListener(this));

		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		// Loader 0 feeds messageAdapter through onLoadFinished, which needs messageList already
		// looked up.
		getSupportLoaderManager().initLoader(0, null, this);
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		emoticonGrid = (GridView) findViewById(R.id.emo_pad);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth;
		// getSize needs API 13; older systems use the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}
		else
		{
			screenWidth = display.getWidth();
		}
		float density = getResources().getDisplayMetrics().density;
		// One column per 50dp of width, rounded down; a 1080-pixel screen at density 3.0 gives
		// 1080 / 150 = 7.2, so 7 columns.
		int columns = (int) (screenWidth / (50.0f * density));
		emoticonGrid.setNumColumns(columns);
		emoticonGrid.setAdapter(new EmoticonAdapter(this, Emoticons.emoticonArray));
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonListener(this));
		stateIcon = (ImageView) findViewById(R.id.state);
		nameLabel = (TextView) findViewById(R.id.name);
		numberLabel = (TextView) findViewById(R.id.number);
		if (isGroupChat)
		{
			stateIcon.setVisibility(View.GONE);
		}
		// Online status sets a first icon, which the presence check below overrides for values 1
		// to 4.
		if (contactDatabase.getOnlineStatus(number) == 1)
		{
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else
		{
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroupChat)
		{
			String contactName = CallerInfo.getContactName(this, number);
			if (contactName != null && !contactName.equals(""))
			{
				nameLabel.setText(contactName);
				numberLabel.setText(number);
				displayNames.put(number, contactName);
			}
			else
			{
				// With no contact name, the number is shown as the name and the second line reads
				// as unknown.
				nameLabel.setText(number);
				numberLabel.setText(R.string.unknown);
				displayNames.put(number, number);
			}
		}
		else
		{
			updateParticipants();
			// A group with no id yet gets its name from the intent and a disabled input with a
			// waiting hint.
			if (groupId == null)
			{
				nameLabel.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			}
			else
			{
				groupName = CallLogManager.getInstance(this).getGroupName(groupId);
				nameLabel.setText(groupName);
			}
		}
		// Codes 1, 2, 3 and 4 map to online, busy, away and offline; any other value leaves the
		// icon from getOnlineStatus.
		int presenceStatus = contactDatabase.getPresenceStatus(number);
		if (presenceStatus == 1)
		{
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (presenceStatus == 4)
		{
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}
		else if (presenceStatus == 2)
		{
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else if (presenceStatus == 3)
		{
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}
		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactBarClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);
		TextView addPeopleView = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leaveChatView = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeopleView = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeNameView = (TextView) findViewById(R.id.textViewChangeGroupName);

		if (!isGroupChat)
		{
			leaveChatView.setVisibility(View.GONE);
			removePeopleView.setVisibility(View.GONE);
			changeNameView.setVisibility(View.GONE);
		}

		// The admin and active flags keep their true defaults unless a group id lets them be
		// looked up.
		if (groupId != null)
		{
			isGroupAdmin = CallLogManager.getInstance(this).getGroupAdminFlag(groupId) == 1;
			isGroupActive = CallLogManager.getInstance(this).getGroupActiveFlag(groupId) == 1;
		}

		// An inactive group loses the menu and the sending row; showSendingControls brings them
		// back.
		if (!isGroupActive)
		{
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}

		if (!isGroupAdmin)
		{
			removePeopleView.setVisibility(View.GONE);
		}

		optionsLayout = findViewById(R.id.include_options_layout);
		addPeopleView.setOnClickListener(new AddPeopleClickListener(this));

		removePeopleView.setOnClickListener(new RemovePeopleClickListener(this));

		leaveChatView.setOnClickListener(new LeaveChatClickListener(this));

		changeNameView.setOnClickListener(new ChangeGroupNameClickListener(this));

		// A compose extra prefills the input, such as composeText passed when a picked contact
		// opened this chat.
		if (getIntent().hasExtra("compose"))
		{
			composeMessage = getIntent().getStringExtra("compose");
			messageInput.setText(composeMessage);
		}
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
		// whole life.
		broadcastManager.registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		// The changestatus broadcast uses the same action this screen just registered for, so its
		// own receiver gets it too.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		broadcastManager.sendBroadcast(intent);
		updateStatusText(ITelMobileDialerGUI.statusText);
		setRegistrationIcon(SIPProvider.registered);
		statusCode = DurationFormatter.getStatusCode(this);
		if (createGroup)
		{
			// Posted with a 100 ms delay, so the task runs after this method returns rather than
			// during setup.
			handler.postDelayed(new OpenGroupDialogTask(this), 100L);
		}
		participantSet = new HashSet();
	}

	/**
	 * A chat asked for while this one is in front opens in this screen's place; this screen then
	 * leaves the current chat's number alone.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Set before finish so that onDestroy, which runs later, sees it.
		replaced = true;
		finish();
		startActivity(intent.setFlags(0));
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		// number is static, so clearing it on replacement would also blank the chat that took this
		// screen's place.
		if (!replaced)
			number = "";
		super.onDestroy();
	}

	@Override
	public void onDismiss()
	{
		// The flag is cleared before the picker starts, so a later dismissal does not open it
		// again; the picked contact returns under contactPickCode.
		if (pendingContactPick)
		{
			pendingContactPick = false;
			Intent intent = new Intent(
				"android.intent.action.PICK",
				ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, contactPickCode);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		visibleInForeground = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Each time the options menu is prepared, the options panel flips between shown and
		// hidden.
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		visibleInForeground = true;
		super.onResume();
		// The show-options row is hidden again every time the screen resumes.
		showOptionsLayout.setVisibility(View.GONE);
		ActivityTracker.onActivityResumed();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		ActivityTracker.onUserLeaving();
	}
}
