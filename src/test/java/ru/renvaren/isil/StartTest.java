package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends Base {

    @Test
    public void startScreenOpensEveryScreen() {
        StartActivity start = open(StartActivity.class);
        click(start, R.id.start_login);
        assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
        click(start, R.id.start_info);
        Intent info = next(start);
        assertEquals("b", info.getStringExtra("tipo"));
    }
}
