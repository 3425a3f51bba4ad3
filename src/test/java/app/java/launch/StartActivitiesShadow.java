package app.java.launch;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of TaskStackBuilder.startActivities(): on SDK 35 Context.startActivities goes
 * through Instrumentation.execStartActivitiesAsUser, which Robolectric 4.18 does not shadow, so
 * the activities started that way (the splash's next screen) were never recorded. This records
 * them like startActivity, where getNextStartedActivity() finds them.
 */
@Implements(Instrumentation.class)
public class StartActivitiesShadow extends ShadowInstrumentation {

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0; // ActivityManager.START_SUCCESS
    }
}
