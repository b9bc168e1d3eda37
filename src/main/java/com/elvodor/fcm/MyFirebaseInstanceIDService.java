package com.elvodor.fcm;

import com.welrivo.utils.database.DataBaseHelper;
import com.welrivo.utils.database.SettingsManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores each new instance token in settings and sends it to the server.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The database is set up before SettingsManager is used, as it relies on it.
        DataBaseHelper.getInstance(this).databaseHelper(this);
        // Saved under "token"; a null token, if the instance has none yet, is saved and sent as
        // is.
        SettingsManager.newInstance(this).saveString("token", refreshedToken);
        // Send the Instance ID token to the app server.
        ServerUtilities.register(this, refreshedToken);
    }

}
