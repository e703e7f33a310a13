/*
 * Tests the advanced filter panel of the income and outcome screen. setUp signs in, opens that
 * screen, taps its title icon and keeps the started intent, so each test starts the panel with the
 * same request the screen makes. The tests check that OK writes every choice into
 * app().advanceFilter in the form the requests use, and that a reopened panel shows the stored
 * filter. They also check that reset clears only the panel until OK is pressed, and that bad money
 * bounds are refused with the filter left untouched.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.model.HFAdvanceFilter;
import com.dorridex.hnfm.finance.model.HFArea;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvanceFilterActivityTest extends TestSupport {

    /**
     * The intent the screen started for the panel; each test starts its panel from it.
     */
    private Intent request;

    @Before
    public void setUp() {
        TestSupport.signIn();
        InOutDetailActivity screen = InOutDetailActivityTest.openFromHomeTab();
        click(screen, R.id.imageViewTitleRight);
        request = TestSupport.nextStarted(screen);
    }

    @Test
    public void everyFieldIsStoredOnOk() {
        AdvanceFilterActivity panel = TestSupport.start(AdvanceFilterActivity.class, request);
        Spinner areas = panel.findViewById(R.id.spinnerArea);
        // The area spinner lists 全部 first, then the user's areas in their list order.
        List<String> expected = new ArrayList<>();
        expected.add("全部");
        for (HFArea area : app().user.areaList) {
            expected.add(area.name);
        }
        assertEquals(4, expected.size()); // the stand-in's zhangsan has 3 areas
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < areas.getCount(); i++) {
            shown.add((String) areas.getItemAtPosition(i));
        }
        assertEquals(expected, shown);

        // The spaces around the name are trimmed before it is stored.
        type(panel, R.id.editTextCompanyName, " 鑫盛 ");
        type(panel, R.id.editTextTransNo, "TX1000");
        // Position 2 is the second area, since position 0 is 全部; hence areaList.get(1) below.
        areas.setSelection(2);
        click(panel, R.id.textViewCheckState1);
        click(panel, R.id.textViewSelectMoneyPeriod1); // 1-3万
        click(panel, R.id.checkboxPayType2); // 转账（网银）: type 1
        click(panel, R.id.checkboxPayType3); // 微信: type 3
        click(panel, R.id.buttonOk);

        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        HFAdvanceFilter filter = app().advanceFilter;
        assertEquals("鑫盛", filter.ename);
        assertEquals("TX1000", filter.num);
        assertEquals(app().user.areaList.get(1).id, filter.ctyId);
        assertEquals("1", filter.checkState);
        assertEquals("10000", filter.smoney);
        assertEquals("30000", filter.emoney);
        // Checked pay types are joined in checkbox order: 1 and 3 give 13.
        assertEquals("13", filter.type);
    }

    @Test
    public void reopenedPanelShowsTheFilterResetClearsItAndOwnBoundsAreStored() {
        AdvanceFilterActivity panel = TestSupport.start(AdvanceFilterActivity.class, request);
        type(panel, R.id.editTextCompanyName, "鑫盛");
        ((Spinner) panel.findViewById(R.id.spinnerArea)).setSelection(3);
        click(panel, R.id.textViewCheckState0);
        click(panel, R.id.textViewSelectMoneyPeriod4); // 10万以上
        click(panel, R.id.checkboxPayType1);
        click(panel, R.id.buttonOk);

        panel = TestSupport.start(AdvanceFilterActivity.class, request);
        assertEquals("鑫盛", text(panel, R.id.editTextCompanyName));
        assertEquals(3, ((Spinner) panel.findViewById(R.id.spinnerArea)).getSelectedItemPosition());
        // The reopened panel rebuilds every control from the stored filter.
        assertHighlighted(panel, R.id.textViewCheckState0, true);
        assertHighlighted(panel, R.id.textViewSelectMoneyPeriod4, true);
        // This band has no upper end: it fills the start bound with 100000 and leaves the end
        // empty.
        assertEquals("100000", text(panel, R.id.editTextStartMoney));
        assertEquals("", text(panel, R.id.editTextEndMoney));
        assertTrue(((CheckBox) panel.findViewById(R.id.checkboxPayType1)).isChecked());

        // Reset clears every control and returns the spinner to 全部.
        click(panel, R.id.buttonReset);
        assertEquals("", text(panel, R.id.editTextCompanyName));
        assertEquals(0, ((Spinner) panel.findViewById(R.id.spinnerArea)).getSelectedItemPosition());
        assertHighlighted(panel, R.id.textViewCheckState0, false);
        assertHighlighted(panel, R.id.textViewSelectMoneyPeriod4, false);
        assertEquals("", text(panel, R.id.editTextStartMoney));
        assertFalse(((CheckBox) panel.findViewById(R.id.checkboxPayType1)).isChecked());
        assertEquals("鑫盛", app().advanceFilter.ename); // stored only on OK

        type(panel, R.id.editTextStartMoney, "500");
        type(panel, R.id.editTextEndMoney, "2000");
        click(panel, R.id.buttonOk);
        HFAdvanceFilter filter = app().advanceFilter;
        // Joining the four fields gives an empty text only when each one is empty; a null would
        // show as null.
        assertEquals("", filter.ename + filter.ctyId + filter.checkState + filter.type);
        assertEquals("500", filter.smoney);
        assertEquals("2000", filter.emoney);
    }

    @Test
    public void startNotUnderEndAndNonNumbersAreRefusedAndTheFilterIsLeftAsItWas() {
        AdvanceFilterActivity panel = TestSupport.start(AdvanceFilterActivity.class, request);
        type(panel, R.id.editTextCompanyName, "鑫盛");
        type(panel, R.id.editTextStartMoney, "10000");
        // Equal bounds are refused: the start must be strictly below the end.
        type(panel, R.id.editTextEndMoney, "10000");
        click(panel, R.id.buttonOk);
        assertEquals("起始金额必须小于截止金额", TestSupport.nextToast());

        // A fraction is not a valid amount.
        type(panel, R.id.editTextStartMoney, "0.5");
        click(panel, R.id.buttonOk);
        assertEquals("金额非法", TestSupport.nextToast());
        EditText end = panel.findViewById(R.id.editTextEndMoney);
        end.setText("");
        // Typed key by key, the period key is dropped, so 1, period and 5 give 15.
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            end.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("15", text(panel, R.id.editTextEndMoney)); // the keyboard gives digits only

        // After both refusals the panel stays open and the stored filter keeps its empty starting
        // values.
        assertFalse(panel.isFinishing());
        HFAdvanceFilter filter = app().advanceFilter;
        assertEquals("", filter.ename + filter.smoney + filter.emoney);
    }

    /**
     * Chosen options show white text and the rest the content text colour, so the colour tells
     * which one is highlighted.
     */
    private static void assertHighlighted(Activity panel, int id, boolean highlighted) {
        int colour = panel.getColor(highlighted ? R.color.white : R.color.contentTextColor);
        assertEquals(colour, ((TextView) panel.findViewById(id)).getCurrentTextColor());
    }
}
