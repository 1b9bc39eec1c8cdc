/*
 * Settings screen holding an auto-delete preference toggle, a row that clears notifications and
 * music playback, rows calling AppUtils page helpers, and encrypted backup and restore of all
 * timers. Backup turns every Timer row into JSON, encrypts it and writes it through AppUtils.
 * Restore reverses those steps and stores the list with TimerDao.saveAll. Both need external
 * storage permissions and, when these are missing, request them through EasyPermissions with
 * request code 1212; onPermissionsDenied reports a denial.
 */
package studio.galrenia.timertodo;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import pub.devrel.easypermissions.EasyPermissions;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;

public class SettingActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{

    private Switch autoDeleteSwitch;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions with this activity as the listener;
        // onPermissionsGranted and onPermissionsDenied below are its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing happens on grant, so the backup or restore that was tapped does not resume; the user
     * has to tap the row again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        try{
            // 1212 is the code both backup and restore request with. The warning toast shows only
            // when at least one permission was denied, and any failure while showing it is
            // ignored.
            if(requestCode == 1212) {
                if(perms != null && perms.size() > 0) {
                    Toast.makeText(this, getText(R.string.warning_per), Toast.LENGTH_LONG).show();
                }
        }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The template action button is hidden, so its snackbar listener is never reached.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        autoDeleteSwitch = (Switch) findViewById(R.id.switchAutoDelete);
        // Tapping anywhere on the row flips the switch, which fires the listener below and saves
        // the new value.
        findViewById(R.id.layoutSettingDeleteAuto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoDeleteSwitch.setChecked(!autoDeleteSwitch.isChecked());
            }
        });
        // The stored value is loaded before the listener is attached, so this call does not write
        // the preference back.
        autoDeleteSwitch.setChecked(BatteryPrefs.getInstance().getBoolean("CACHED_AUTO_DELETE", false));
        autoDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BatteryPrefs.getInstance().putBoolean("CACHED_AUTO_DELETE", isChecked);
            }
        });

        findViewById(R.id.layoutDeleteNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every notification of this app, ongoing timer and music ones included,
                // and stops MusicService so playback ends as well.
                NotificationManager notificationManager = (NotificationManager) SettingActivity.this.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                stopService(new Intent(SettingActivity.this, MusicService.class));
            }
        });

        findViewById(R.id.layoutMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDeveloperPage(SettingActivity.this);
            }
        });

        findViewById(R.id.layoutRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppPage(SettingActivity.this);
            }
        });

        findViewById(R.id.layoutRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the login text; no sign-in happens here.
                Snackbar.make(view, getString(R.string.login), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


        findViewById(R.id.layoutRestore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(SettingActivity.this, perms)) {
                        // A null or empty backup ends silently, with no snackbar. The decryption
                        // key is the package name plus a fixed suffix, the same expression backup
                        // uses, so the two must change together.
                        String data = AppUtils.readBackup(SettingActivity.this);
                        if (data != null && data.length() > 0) {
                            data = AppUtils.getCipher().decrypt(data, SettingActivity.this.getPackageName() + "Acme-Works");
                            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Timer>>() {}.getType();
                            List<Timer> categories = (List<Timer>) new Gson().fromJson(data, listType);
                            // cancelTimerAlarm runs only when saveAll reports success. Any
                            // exception from reading, decrypting or parsing shows the failure
                            // snackbar.
                            if (TimerDao.getInstance().saveAll(categories)) {
                                AppUtils.cancelTimerAlarm(SettingActivity.this);
                                Snackbar.make(view, getString(R.string.back_restore_success), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else {
                                Snackbar.make(view, getString(R.string.back_restore_faild), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    } else {
                        EasyPermissions.requestPermissions(SettingActivity.this, getString(R.string.permission_message), 1212, perms);
                    }
                } catch (Exception e) {
                    Snackbar.make(view, getString(R.string.back_restore_faild), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        findViewById(R.id.layoutBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if(EasyPermissions.hasPermissions(SettingActivity.this, perms)) {
                    // Every row is exported, active or not, as one JSON array, the form restore
                    // parses back as ArrayList<Timer>.
                    List<Timer> listAll = TimerDao.getInstance().query("SELECT * FROM Timer");
                    String json = new Gson().toJson(listAll);
                    String data = AppUtils.getCipher().encrypt(json, SettingActivity.this.getPackageName() + "Acme-Works");

                    if(AppUtils.writeBackup(data, SettingActivity.this)) {
                        Snackbar.make(view, getString(R.string.back_up_success), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        Snackbar.make(view, getString(R.string.back_up_faild), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }else{
                    EasyPermissions.requestPermissions(SettingActivity.this, getString(R.string.permission_message), 1212, perms);
                }
            }
        });
    }

}
