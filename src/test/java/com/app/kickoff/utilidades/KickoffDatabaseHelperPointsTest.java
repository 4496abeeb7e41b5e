package com.app.kickoff.utilidades;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's points are kept encrypted with CryptoHelper and add up. */
@RunWith(RobolectricTestRunner.class)
public class KickoffDatabaseHelperPointsTest {

    @Test
    public void pointsAddUpAndAreStoredEncrypted() throws Exception {
        KickoffDatabaseHelper db = new KickoffDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertInitialPoints();
        db.addPoints(0);
        db.addPoints(3);
        db.addPoints(3);

        assertEquals("6", new String(new CryptoHelper().decrypt(db.getPoints())));
    }
}
