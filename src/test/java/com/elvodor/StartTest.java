package com.elvodor;

import static org.junit.Assert.assertTrue;

import com.elvodor.tabs.FirstFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void theLauncherEndsOnTheHomeScreen() {
        MainActivity main = launch();
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
    }
}
