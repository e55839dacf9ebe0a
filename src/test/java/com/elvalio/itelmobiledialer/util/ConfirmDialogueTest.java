/*
 * Starts ConfirmDialogue with a name and two numbers for a text-message pick. It taps a row and
 * checks that the dialogue's result hands back the picked number together with the requested
 * action.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogueTest {

    @Test
    public void tappedNumberIsReturned() {
        Bundle numbers = new Bundle();
        // Element 0 is the contact's name and the rest are numbers; tapping position 1 is expected
        // to give "5552", the third element.
        numbers.putSerializable("PhoneList", new ArrayList<>(Arrays.asList("Ann", "5551", "5552")));
        Intent intent = new Intent().putExtra("Action", "PickFromMultipleContactsForText").putExtra("ListOfNumbers", numbers);
        ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, intent).setup().get();
        // The list is taken as the root view of the dialogue's content.
        ListView list = (ListView) ((ViewGroup) dialogue.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);

        // The shadow reads the code and intent the dialogue set as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(dialogue).getResultCode());
        Intent result = shadowOf(dialogue).getResultIntent();
        assertEquals("PickFromMultipleContactsForText", result.getStringExtra("Return Action"));
        assertEquals("5552", result.getStringExtra("NumberPicked"));
    }
}
