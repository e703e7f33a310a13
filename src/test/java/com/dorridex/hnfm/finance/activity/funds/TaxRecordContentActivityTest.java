/*
 * Drives the record detail screen under Robolectric. tapRecord reaches the screen the way a user
 * does: it signs in, opens home, waits for the first page and the trade types, then taps the row
 * whose record id matches and returns the intent that tap started. openDetail starts the screen
 * with that intent and waits for its data. One test reads every field of a checked record, its
 * drawn seal, the share intent and the right-swipe close. The other audits an unchecked record,
 * having opened the same intent twice so that the second, older screen can be refused.
 */
package com.dorridex.hnfm.finance.activity.funds;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.MainActivityTest;
import com.dorridex.hnfm.finance.activity.setting.UpdateConfirmActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaxRecordContentActivityTest extends TestSupport {

    /** Signs in, opens home and taps today's record with this id: the detail screen it starts. */
    static Intent tapRecord(String id) {
        TestSupport.signIn();
        MainActivity main = MainActivityTest.openHome();
        // Consumes the update-confirm screen that opening home starts, so the started screen read
        // at the end is the one the tap opened.
        MainActivityTest.started(main, UpdateConfirmActivity.class);
        // Both the first page of ten rows and the trade-type list must be in before the tap.
        TestSupport.waitUntil(() -> pullToRefreshRows(main) == 10 && !app().transTypeList.isEmpty());
        int index = 0;
        // The id must be among the loaded records; the loop has no other stop.
        while (!id.equals(MainActivityTest.record(main, index).id)) {
            index++;
        }
        // List position 0 is a header, so record index 2 sits at position 3.
        pullToRefreshList(main).performItemClick(null, index + 1, index + 1);
        return MainActivityTest.started(main, TaxRecordContentActivity.class);
    }

    static TaxRecordContentActivity openDetail(Intent intent) {
        TaxRecordContentActivity detail = TestSupport.start(TaxRecordContentActivity.class, intent);
        // The balance view holds only its label until the record's data arrives, so a longer text
        // means the screen has loaded.
        TestSupport.waitUntil(() -> text(detail, R.id.textViewBalance).length() > "交易后余额 ".length());
        return detail;
    }

    static int visibility(TaxRecordContentActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    @Test
    public void checkedRecordShowsEveryFieldAndTheSealSharesAndClosesOnRightSwipe() {
        TaxRecordContentActivity detail = openDetail(tapRecord("20008"));

        String today = LocalDate.now().toString();
        assertEquals("收入金额(元)", text(detail, R.id.textViewPayStr));
        assertEquals("46,519.29", text(detail, R.id.textViewMoney));
        assertEquals("交易后余额 4,979,039.31", text(detail, R.id.textViewBalance));
        assertEquals("示范县百味食品有限公司", text(detail, R.id.textViewCompanyName));
        assertEquals("转账（网银）", text(detail, R.id.textViewPayType));
        assertEquals("城关镇", text(detail, R.id.textViewArea));
        assertEquals(today + " 12:48:17", text(detail, R.id.textViewPayTime));
        assertEquals(today + " 12:53:17", text(detail, R.id.textViewCheckTime));
        assertEquals("6235269159564190697", text(detail, R.id.textViewOtherPartyAccount));
        assertEquals("中国农业银行示范县支行", text(detail, R.id.textViewOtherPartyBank));
        assertEquals("TX100008", text(detail, R.id.textViewTransNo));
        assertEquals(View.GONE, visibility(detail, R.id.buttonAuditConfirm));
        ImageView seal = detail.findViewById(R.id.imageViewCheckSeal);
        assertEquals(View.VISIBLE, seal.getVisibility());
        // Robolectric's shadow bitmap keeps a description of how it was made; the seal must come
        // from the checksealbg mipmap rotated by -30 degrees.
        String drawn = shadowOf(((BitmapDrawable) seal.getDrawable()).getBitmap()).getDescription();
        assertTrue(drawn, drawn.contains("mipmap/checksealbg") && drawn.contains("rotate=-30"));
        assertEquals("王会计", app().taxRecord.checkUserName); // what the seal is drawn with
        assertEquals(today + " 14:18:17", app().taxRecord.checkTime);

        // The title's right icon shares the screen as an ACTION_SEND with a stream extra.
        TestSupport.click(detail, R.id.imageViewTitleRight);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        View scroll = detail.findViewById(R.id.scrollView);
        long t = SystemClock.uptimeMillis();
        // A quick move of 50 px to the right and 10 px down, 100 ms long, counts as a right swipe
        // and finishes the screen.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 210, 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void auditChecksARecordNotYetCheckedAndAStaleScreenIsRefused() {
        Intent intent = tapRecord("20012");
        TaxRecordContentActivity detail = openDetail(intent);
        TaxRecordContentActivity stale = openDetail(intent); // the same record left open on another screen
        assertEquals(View.INVISIBLE, visibility(detail, R.id.imageViewCheckSeal));
        assertEquals(View.VISIBLE, visibility(detail, R.id.buttonAuditConfirm));

        // Auditing shows the success toast, then the seal appears once the answer is handled and
        // the button goes.
        TestSupport.click(detail, R.id.buttonAuditConfirm);
        assertEquals("审核成功", TestSupport.nextToast());
        TestSupport.waitUntil(() -> visibility(detail, R.id.imageViewCheckSeal) == View.VISIBLE);
        assertEquals(View.GONE, visibility(detail, R.id.buttonAuditConfirm));

        // The older screen still offers the button, but the server now answers that the record is
        // already audited.
        TestSupport.click(stale, R.id.buttonAuditConfirm);
        assertEquals("该记录已审核", TestSupport.nextToast());
    }
}
