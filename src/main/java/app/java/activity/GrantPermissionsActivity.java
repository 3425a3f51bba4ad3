package app.java.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.java.service.OpenVpnService;

/**
 * Asks for the VPN permission, then starts OpenVpnService for the profile whose UUID the caller
 * put under "<package>.UUID". Finishes whether or not the user agrees.
 */
public class GrantPermissionsActivity extends Activity {
    private static final int REQUEST_VPN_PERMISSION = 1;

    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUuid = getIntent().getStringExtra(getPackageName() + ".UUID");

        // prepare returns null when the permission was already given.
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        } else {
            startActivityForResult(consent, REQUEST_VPN_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN_PERMISSION) return;
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(getPackageName() + ".UUID", mUuid);
            startService(intent);
        }
        finish();
    }
}
