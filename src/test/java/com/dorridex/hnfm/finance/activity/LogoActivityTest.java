package com.dorridex.hnfm.finance.activity;

import android.content.Context;
import android.content.Intent;

import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        Host.tearDownDevice();
    }

    @Test
    public void launcherStartWithNoSavedUserReachesLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LogoActivity logo = TestSupport.start(LogoActivity.class, launch);

        Intent next = TestSupport.nextStarted(logo);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
