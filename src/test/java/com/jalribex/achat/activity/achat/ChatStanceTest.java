/*
 * Tests the card b sees for a's message before joining: it shows the sender, opens the sender's
 * photo, and its join button starts the room and closes the card. The ad settings in the static
 * Constants fields can hold the join button back, either with a countdown or with a dialog. Tests
 * set those fields before building the card.
 */
package com.jalribex.achat.activity.achat;

import static com.jalribex.achat.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** b's card before answering a's message in a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatStanceTest extends ChatFixture {

    @After
    public void noAds() {
        // These are static fields, so they outlive a test; resetting all four stops the next test
        // from inheriting an ad gate.
        Constants.ADS_IS_CHAT = Constants.ADS_IS_CHAT_ICON = Constants.ADS_CHAT_CNT = Constants.ADS_CHAT_SECOND = 0;
    }

    /**
     * Opens the card as b, with messageId and messageType but no groupId. It waits until
     * stance_label has text, i.e. the message has loaded.
     */
    private AChatStanceActivity card() {
        login(b);
        Intent i = new Intent(CONTEXT, AChatStanceActivity.class).putExtra("messageId", topId).putExtra("messageType", 1);
        AChatStanceActivity card = Robolectric.buildActivity(AChatStanceActivity.class, i).setup().get();
        TextView label = card.findViewById(R.id.stance_label);
        until(() -> label.length() > 0);
        return card;
    }

    @Test
    public void theCardShowsTheSenderOpensThePhotoAndJoins() {
        AChatStanceActivity card = card();
        // The sender's info line must contain the woman label.
        assertTrue(((TextView) card.findViewById(R.id.user_info_label)).getText().toString().contains(card.getString(R.string.setup_gender_woman)));
        card.findViewById(R.id.profile_imageview).performClick();
        assertEquals(ImageDetailViewActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // Join must start the room with messageId equal to topId and isJoin 1, and finish the
        // card.
        card.findViewById(R.id.stance_btn).performClick();
        Intent room = shadowOf(card).getNextStartedActivity();
        assertEquals(AChatDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(topId, room.getIntExtra("messageId", 0));
        assertEquals(1, room.getIntExtra("isJoin", 0));
        assertTrue(card.isFinishing());
    }

    @Test
    public void theCountdownHoldsTheJoinButtonUntilItEnds() {
        // A one-second countdown: the first click starts nothing. stance_btn_text shows the
        // countdown and is empty once it ends, after which a click opens the room.
        Constants.ADS_IS_CHAT = 1;
        Constants.ADS_CHAT_SECOND = 1;
        AChatStanceActivity card = card();
        card.findViewById(R.id.stance_btn).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        TextView count = card.findViewById(R.id.stance_btn_text);
        until(() -> count.length() == 0);
        card.findViewById(R.id.stance_btn).performClick();
        assertEquals(AChatDetailActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnclickedAdGateAsksForTheAd() {
        // With these three fields at 1 and ADS_CHAT_SECOND left at 0, a click starts nothing and
        // shows alert_message_0064 instead.
        Constants.ADS_IS_CHAT = Constants.ADS_IS_CHAT_ICON = Constants.ADS_CHAT_CNT = 1;
        AChatStanceActivity card = card();
        card.findViewById(R.id.stance_btn).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        TextView said = ShadowDialog.getLatestDialog().findViewById(R.id.messageLabel);
        assertEquals(card.getString(R.string.alert_message_0064), said.getText().toString());
    }
}
