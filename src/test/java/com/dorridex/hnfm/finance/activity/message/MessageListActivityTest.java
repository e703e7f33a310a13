/*
 * Checks the message list. It shows ten messages, newest first, and draws read and unread messages
 * in different colours. A pull down reloads the first page, a pull up at the end loads the next,
 * and a refused refresh shows the server's text. Tapping a message opens the content screen, and
 * its answer marks the message read both on the server and in the list. The helpers add one to
 * every index, so index 0 maps to the list's position 1 and the list's first position is never
 * read as a message.
 */
package com.dorridex.hnfm.finance.activity.message;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivityTest;
import com.dorridex.hnfm.finance.model.HFMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageListActivityTest extends TestSupport {

    /**
     * Returns only after ten rows have arrived, which is the first page.
     */
    static MessageListActivity openMessages() {
        MessageListActivity messages = TestSupport.start(MessageListActivity.class,
                new Intent(app(), MessageListActivity.class));
        TestSupport.waitUntil(() -> pullToRefreshRows(messages) == 10);
        return messages;
    }

    static HFMessage message(MessageListActivity messages, int index) {
        return (HFMessage) pullToRefreshList(messages).getItemAtPosition(index + 1);
    }

    /**
     * Builds the row through the adapter instead of reading a child on screen, so rows scrolled
     * out of view can be checked too.
     */
    static int colour(MessageListActivity messages, int index) {
        ListView list = pullToRefreshList(messages);
        TextView content = list.getAdapter().getView(index + 1, null, list).findViewById(R.id.textViewContent);
        return content.getCurrentTextColor();
    }

    @Test
    @Config(qualifiers = "h800dp") // a list tall enough to show its end
    public void pagesOfMessagesWithUnreadInTheirColourAndPullToRefresh() {
        TestSupport.signIn();
        MessageListActivity messages = openMessages();
        PullToRefreshListView ptr = messages.findViewById(R.id.pullToRefreshListView);

        // newest first: 5003 is unread, 5005 read
        assertEquals("5003", message(messages, 2).id);
        assertEquals(messages.getColor(R.color.contentTextColor), colour(messages, 2));
        assertEquals("5005", message(messages, 4).id);
        assertEquals(messages.getColor(R.color.labelTextColor), colour(messages, 4));

        // A positive distance pulls down: the list empties at once and then fills with a fresh
        // first page.
        MainActivityTest.pull(ptr, 200);
        assertEquals(0, pullToRefreshRows(messages));
        TestSupport.waitUntil(() -> pullToRefreshRows(messages) == 10);

        MainActivityTest.scrollToEnd(pullToRefreshList(messages));
        // A negative distance at the end of the list pulls up for the next page; twelve rows in
        // all means the second page held two.
        MainActivityTest.pull(ptr, -200);
        TestSupport.waitUntil(() -> pullToRefreshRows(messages) > 10);
        assertEquals(12, pullToRefreshRows(messages));
        MainActivityTest.scrollToEnd(pullToRefreshList(messages));
        assertTrue(MainActivityTest.shows(ptr, "没有更多数据了"));
    }

    @Test
    public void refusedRefreshSaysWhyAndStopsThePull() {
        TestSupport.signIn();
        MessageListActivity messages = openMessages();
        PullToRefreshListView ptr = messages.findViewById(R.id.pullToRefreshListView);
        app().user.id = "0"; // a user the server does not know

        MainActivityTest.pull(ptr, 200);
        assertEquals("用户不存在", TestSupport.nextToast());
        MainActivityTest.pull(ptr, 200); // the refresh is over, so a new pull asks again
        assertEquals("用户不存在", TestSupport.nextToast());
    }

    @Test
    public void tapOpensTheMessageWhichIsMarkedReadOnTheServerAndInTheList() {
        TestSupport.signIn();
        MessageListActivity messages = openMessages();
        HFMessage first = message(messages, 1);
        assertEquals("5001", first.id);
        assertEquals(0, first.readType);

        // Position 2 is message index 1 because of the one-position offset, the same item read as
        // first above.
        pullToRefreshList(messages).performItemClick(null, 2, 2);
        MessageContentActivity content = TestSupport.start(MessageContentActivity.class,
                MainActivityTest.started(messages, MessageContentActivity.class));
        assertEquals(first.content, ((TextView) content.findViewById(R.id.textViewContent)).getText().toString());
        assertEquals(first.getTimeString(), ((TextView) content.findViewById(R.id.textViewTime)).getText().toString());
        // Waits for the content screen's request to be answered, since the list's colour changes
        // only after the server has marked the message read.
        TestSupport.waitUntil(() -> content.httpThread.isResponse);

        assertEquals(messages.getColor(R.color.labelTextColor), colour(messages, 1));
        // A list opened anew reloads from the server, so readType 1 here shows that the read mark
        // was stored there.
        MessageListActivity again = openMessages();
        assertEquals("5001", message(again, 1).id);
        assertEquals(1, message(again, 1).readType);
    }
}
