package digital.dispatch.mobilebooker;

import org.junit.Test;

import static org.junit.Assert.*;

public class SmokeTest extends AppTestBase {
    @Test
    public void opensScreens() {
        start();
        assertTrue(open(R.id.btn_settings) instanceof SettingFragment);
        assertNotNull(open(R.id.btn_track));
    }
}
